/*
 * Declares one callback, onPostAccept, that receives two untyped objects.
 */
package com.valdevio.im.util.rxbus;

public interface RxBusSample {

    void onPostAccept(Object object, Object object1);


}
