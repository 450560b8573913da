/*
 * Holds six integer version numbers, one for each reference data set: industry, product type, ad,
 * profession, profession label and city. It is Serializable with a fixed serialVersionUID, so a
 * stored instance can be read back while the field layout stays compatible. Each field starts at
 * zero and has a plain getter and setter with no checks.
 */
package com.valdevio.im.dataFramework.model;

import java.io.Serializable;

/**
*   data version
*/
public class DataVersion implements Serializable {
    /**
     * Fixed at 1; changing it makes standard Java deserialization reject instances serialized
     * under the old value.
     */
    private static final long serialVersionUID = 1L;

    private int IndustryVersion;
    private int ProductTypeVersion;
    private int AdVersion;
    private int ProfessionVersion;
    private int ProfessionLabelVersion;
    private int CityVersion;

    /**
     * A static accessor that returns the constant and reads no instance data.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public int getIndustryVersion() {
        return IndustryVersion;
    }

    public void setIndustryVersion(int industryVersion) {
        IndustryVersion = industryVersion;
    }

    public int getProductTypeVersion() {
        return ProductTypeVersion;
    }

    public void setProductTypeVersion(int productTypeVersion) {
        ProductTypeVersion = productTypeVersion;
    }

    public int getAdVersion() {
        return AdVersion;
    }

    public void setAdVersion(int adVersion) {
        AdVersion = adVersion;
    }

    public int getProfessionVersion() {
        return ProfessionVersion;
    }

    public void setProfessionVersion(int professionVersion) {
        ProfessionVersion = professionVersion;
    }

    public int getProfessionLabelVersion() {
        return ProfessionLabelVersion;
    }

    public void setProfessionLabelVersion(int professionLabelVersion) {
        ProfessionLabelVersion = professionLabelVersion;
    }

    public int getCityVersion() {
        return CityVersion;
    }

    public void setCityVersion(int cityVersion) {
        CityVersion = cityVersion;
    }
}
