/*
 * Describes a link between two organizations, OrganizationA and OrganizationB, with int flags for
 * interaction, service and contact, plus sort, state, edit and enable values. The key is not
 * stored. getKeyId joins the two organization ids with an underscore on each call, and
 * getKeyFieldValue returns it, so the key follows any change to either id and setKeyId has no
 * effect. The isService, isContact and isInteraction helpers treat only the value 1 as true.
 */
package com.valdevio.im.dataFramework.model;

/**
*  federation model
*/
public class Federation extends ModelBase {
    private String OrganizationA = "";
    /**
     * @return OrganizationA OrgId
     */
    public String getOrganizationA() {
        return OrganizationA;
    }
    public void setOrganizationA(String value)
    {
        this.OrganizationA=value;
    }

    private String OrganizationB = "";
    /**
     * @return OrganizationB: OrgId
     */
    public String getOrganizationB() {
        return OrganizationB;
    }
    public void setOrganizationB(String value)
    {
        this.OrganizationB=value;
    }


    /**
     * A flag where 1 means interaction; isInteraction compares against 1, so any other value reads
     * as false.
     */
    private int Interaction = 0;
    /**
     * @return Interaction: 1.Has Interaction
     */
    public int getInteraction() {
        return Interaction;
    }
    public void setInteraction(int value)
    {
        this.Interaction=value;
    }

    private int Service = 0;
    /**
     * @return Service: 1.Is Service
     */
    public int getService() {
        return Service;
    }
    public void setService(int value)
    {
        this.Service=value;
    }

    private int Contact = 0;
    /**
     * @return Contact: 1.Is Contact
     */
    public int getContact() {
        return Contact;
    }
    public void setContact(int value)
    {
        this.Contact=value;
    }

    private int Sort = 0;
    /**
     * @return Sort:Sort
     */
    public int getSort() {
        return Sort;
    }
    public void setSort(int value)
    {
        this.Sort=value;
    }

    private int State = 0;
    /**
     * @return State
     */
    public int getState() {
        return State;
    }
    public void setState(int value)
    {
        this.State=value;
    }

    private int IsEdit = 0;
    /**
     * @return IsEdit
     */
    public int getIsEdit() {
        return IsEdit;
    }
    public void setIsEdit(int value)
    {
        this.IsEdit=value;
    }

    private int Enable = 0;
    /**
     * @return Enable
     */
    public int getEnable() {
        return Enable;
    }
    public void setEnable(int value)
    {
        this.Enable=value;
    }

    @Override
    public Object getKeyFieldValue() {
        return getKeyId();
    }
    /**
     * With OrganizationA "o1" and OrganizationB "o2" the key is "o1_o2"; swapping them gives
     * "o2_o1", so the order of the pair matters. The setKeyId that follows ignores its argument.
     */
    public String getKeyId() {
        return OrganizationA+"_"+OrganizationB;
    }public void setKeyId(String value)
    {
    }

    public boolean isService()
    {
        return Service==1;
    }

    public boolean isContact()
    {
        return Contact==1;
    }

    public boolean isInteraction()
    {
        return Interaction==1;
    }
}
