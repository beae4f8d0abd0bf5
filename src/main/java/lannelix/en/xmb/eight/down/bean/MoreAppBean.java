/*
 * Pairs an arbitrary payload with a row type for the multi-type list; getItemType returns the type
 * given to the constructor and getBean returns the payload as stored.
 */
package lannelix.en.xmb.eight.down.bean;

import lannelix.en.xmb.eight.down.custom.BaseMultiItemEntity;

public class MoreAppBean<T> extends BaseMultiItemEntity {

    public static final int TYPE_HEAD = 1;
    public static final int TYPE_TITLE = 2;
    public static final int TYPE_BOOK = 3;

    private T t;
    private int mTpye = TYPE_HEAD;

    public MoreAppBean(int type,T t) {
        this.mTpye = type;
        this.t = t;
    }

    @Override
    public int getItemType() {
        return mTpye;
    }

    public T getBean() {
        return t;
    }
}
