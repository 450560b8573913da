/*
 * Holds one appointment order: order number, price, status, product id and type, notes, the user,
 * and an optional linked ServiceProduct. The constructor assigns a random UUID key, which
 * getKeyFieldValue returns. The record, modify and stop times are kept as strings in whatever
 * format the caller sets. getStateStrRes maps the status to an Android string resource id for
 * display, falling back to the invalid text for any code other than the three handled states.
 */
package com.valdevio.im.dataFramework.model;

import com.valdevio.im.R;

import java.util.UUID;

/**
 * 预约数据
 */
public class Orders extends ModelBase {

    /**
     * STATE_INVALID has no case in getStateStrRes; -1 gets the invalid text only because that is
     * the starting value there.
     */
    public static final int STATE_INVALID = -1;

    /**
     * 等待确认
     */
    public static final int STATE_WAIT = 0;

    /**
     * 正在处理
     */
    public static final int STATE_HANDLE = 1;

    /**
     * 处理完毕
     */
    public static final int STATE_FINISH = 2;

    /**
     * 普通商品
     */
    public static final int PRODUCT_TYPE_NORMAL = 0;

    /**
     * 团购商品
     */
    public static final int PRODUCT_TYPE_TEAMBUY = 1;


    /**
     * 定制商品
     */
    public static final int PRODUCT_TYPE_CUSTOMIZED = 3;

    private String KeyId = "";
    private String OrderNo = "";
    /**
     * new String() yields an empty string just like "", so all three time fields start empty.
     */
    private String RecordTime = new String();
    private String ModifTime = new String();
    private String StopTime = new String();
    private double Price = 0;
    /**
     * Status starts at 0, which is STATE_WAIT rather than STATE_INVALID, so a fresh order reads as
     * awaiting confirmation.
     */
    private int Status = 0;
    private String ProductId = "";
    /**
     * ProductType starts as normal. The declared codes are 0, 1 and 3, with none for 2, and
     * setProductType accepts any int.
     */
    private int ProductType = PRODUCT_TYPE_NORMAL;
    private String Remark = "";
    private String HandleMessage = "";
    private String UserId = "";

    private String ProductName = "";

    /**
     * Each new order gets a random key; setKeyId replaces it when loading an existing order.
     */
    public Orders() {
        this.KeyId = UUID.randomUUID().toString();
    }

    @Override
    public Object getKeyFieldValue() {
        return this.KeyId;
    }

    /**
     * 预约Id
     *
     * @return KeyId
     */
    public String getKeyId() {
        return this.KeyId;
    }

    /**
     * 预约Id
     *
     * @param value KeyId
     */
    public void setKeyId(String value) {
        this.KeyId = value;
    }

    /**
     * 预约编号
     *
     * @return OrderNo
     */
    public String getOrderNo() {
        return this.OrderNo;
    }

    /**
     * 预约编号
     *
     * @param value OrderNo
     */
    public void setOrderNo(String value) {
        this.OrderNo = value;
    }

    /**
     * 预约时间
     *
     * @return RecordTime
     */
    public String getRecordTime() {
        return this.RecordTime;
    }

    /**
     * 预约时间
     *
     * @param value RecordTime
     */
    public void setRecordTime(String value) {
        this.RecordTime = value;
    }

    /**
     * 修改时间
     *
     * @return ModifTime
     */
    public String getModifTime() {
        return this.ModifTime;
    }

    /**
     * 修改时间
     *
     * @param value ModifTime
     */
    public void setModifTime(String value) {
        this.ModifTime = value;
    }

    /**
     * 停止时间
     *
     * @return StopTime
     */
    public String getStopTime() {
        return this.StopTime;
    }

    /**
     * 停止时间
     *
     * @param value StopTime
     */
    public void setStopTime(String value) {
        this.StopTime = value;
    }

    /**
     * 价格
     *
     * @return Price
     */
    public double getPrice() {
        return this.Price;
    }

    /**
     * 价格
     *
     * @param value Price
     */
    public void setPrice(double value) {
        this.Price = value;
    }

    /**
     * 状态(-1 无效，0 等待确认，1 正在处理，2 处理完毕)
     *
     * @return Status
     */
    public int getStatus() {
        return this.Status;
    }

    /**
     * 状态(-1 无效，0 等待确认，1 正在处理，2 处理完毕)
     *
     * @param value Status
     */
    public void setStatus(int value) {
        this.Status = value;
    }

    /**
     * 商品数据Id
     *
     * @return ProductId
     */
    public String getProductId() {
        return this.ProductId;
    }

    /**
     * 商品数据Id
     *
     * @param value ProductId
     */
    public void setProductId(String value) {
        this.ProductId = value;
    }

    public int getProductType() {
        return ProductType;
    }

    public void setProductType(int productType) {
        ProductType = productType;
    }

    /**
     * 备注（输入信息）
     *
     * @return Remark
     */
    public String getRemark() {
        return this.Remark;
    }

    /**
     * 备注（输入信息）
     *
     * @param value Remark
     */
    public void setRemark(String value) {
        this.Remark = value;
    }

    /**
     * 操作信息
     *
     * @return HandleMessage
     */
    public String getHandleMessage() {
        return this.HandleMessage;
    }

    /**
     * 操作信息
     *
     * @param value HandleMessage
     */
    public void setHandleMessage(String value) {
        this.HandleMessage = value;
    }

    /**
     * 预约人Id
     *
     * @return UserId
     */
    public String getUserId() {
        return this.UserId;
    }

    /**
     * 预约人Id
     *
     * @param value UserId
     */
    public void setUserId(String value) {
        this.UserId = value;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public int getStateStrRes() {
        // Starting from the invalid text means -1, or any unknown code such as 5, keeps it. For
        // example, status 1 switches the result to order_state_handle.
        int result =R.string.order_state_invalid;
        switch (getStatus()) {
            case Orders.STATE_WAIT:
                result = R.string.order_state_wait;
                break;
            case Orders.STATE_HANDLE:
                result = R.string.order_state_handle;
                break;
            case Orders.STATE_FINISH:
                result = R.string.order_state_finish;
                break;
        }
        return result;
    }

    /**
     * The field has the same name as its type. Java still reads the name as the class in type
     * positions and as this field in expressions. It is null until setServiceProduct is called.
     */
    private ServiceProduct ServiceProduct;

    public ServiceProduct getServiceProduct() {
        return ServiceProduct;
    }

    public void setServiceProduct(ServiceProduct serviceProduct) {
        ServiceProduct = serviceProduct;
    }
}
