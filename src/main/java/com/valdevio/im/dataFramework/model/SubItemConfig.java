/*
 * Records, as booleans, which of twelve card sub-lists are present, and converts them to and from
 * a comma-separated string of 1 and 0 flags. toString writes the flags in a fixed field order and
 * read parses them back in the same order. The two must therefore be changed together when a flag
 * is added or moved. The class is Serializable, so the flag fields also form its serialized shape.
 */
package com.valdevio.im.dataFramework.model;

import java.io.Serializable;

/**
 * 配置子项目
 *
 */
public class SubItemConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean contactList = false; //联系人
    public boolean productList = false;  //名片上的产品
    public boolean enterpriseList = false; //企业简介
    public boolean philanthropyList = false; //公益档案
    public boolean organizationList = false; //组织列表
    public boolean demandList = false;    //需求列表
    public boolean businessList = false; //经营列表
    public boolean photos = false; //照片列表
    public boolean schoolList = false;  //学校列表
    public boolean labelList = false; //标签列表
    public boolean defineLabelList = false; //自定义标签
    public boolean workList = false; //工作经历

    public String toString()
    {
        // The output has one "1," or "0," per flag, trailing comma included. For example, with
        // only contactList and photos set it is 1,0,0,0,0,0,0,1,0,0,0,0,
        StringBuilder sb = new StringBuilder();
        addItem(sb, contactList);
        addItem(sb, productList);
        addItem(sb, enterpriseList);
        addItem(sb, philanthropyList);
        addItem(sb, organizationList);
        addItem(sb, demandList);
        addItem(sb, businessList);
        addItem(sb, photos);
        addItem(sb, schoolList);
        addItem(sb, labelList);
        addItem(sb, defineLabelList);
        addItem(sb, workList);

        return sb.toString();
    }

    public void read(String valueStr)
    {
        // split drops trailing empty strings, so the trailing comma from toString yields exactly
        // twelve values; a null valueStr throws NullPointerException here.
        String[] values = valueStr.split(",");
        if (values != null)
        {
            // Each flag is read only while values remain. A shorter string such as 1,0 sets the
            // first two flags and leaves the other ten unchanged.
            int i = 0;
            if (values.length > i)
            {
                contactList = checkValue(values[i++]);
            }
            if (values.length > i)
            {
                productList = checkValue(values[i++]);
            }
            if (values.length > i)
            {
                enterpriseList = checkValue(values[i++]);
            }
            if (values.length > i)
            {
                philanthropyList = checkValue(values[i++]);
            }
            if (values.length > i)
            {
                organizationList = checkValue(values[i++]);
            }
            if (values.length > i)
            {
                demandList = checkValue(values[i++]);
            }
            if (values.length > i)
            {
                businessList = checkValue(values[i++]);
            }
            if (values.length > i)
            {
                photos = checkValue(values[i++]);
            }
            if (values.length > i)
            {
                schoolList = checkValue(values[i++]);
            }
            if (values.length > i)
            {
                labelList = checkValue(values[i++]);
            }
            if (values.length > i)
            {
                defineLabelList = checkValue(values[i++]);
            }
            if (values.length > i)
            {
                workList = checkValue(values[i++]);
            }
        }
    }

    private boolean checkValue(String valueStr)
    {
        // Only the exact string 1 counts as true; 0, an empty entry, true, or 1 padded with spaces
        // all give false.
        return "1".equals(valueStr);
    }

    private void addItem(StringBuilder sb, boolean value)
    {
        if (value)
        {
            sb.append("1,");
        }
        else
        {
            sb.append("0,");
        }
    }
}
