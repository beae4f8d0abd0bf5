package lannelix.en.xmb.eight.down.custom;

/** An item of a BaseMutilItemAdapter, whose type picks its row layout. */
public abstract class BaseMultiItemEntity {
    public abstract int getItemType();
}
