package welderex.hub;

/**
 * 空组件
 */
public final class EmptyPlaceholder {

}
