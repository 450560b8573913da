package com.valdevio.im.util.MessageEntity.systemMessage;

/**
 * A new comment on a product. The field after the base type field is the product id.
 */
public class ProductMessageItem extends SystemMessageItem {
    private String productId;

    @Override
    public int read(String[] data) {
        int index = super.read(data);
        if (data.length > index) {
            productId = data[index++];
        }
        return index;
    }

    public String getProductId() {
        return productId;
    }
}
