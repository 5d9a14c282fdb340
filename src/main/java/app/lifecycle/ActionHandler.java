package app.lifecycle;

/**
 * 可扩展的事件处理器
 */
public interface ActionHandler {

    /**
     * 描述当前事件处理器对指定事件的处理行为，即是否处理指定事件
     *
     * @param action 指定的事件
     */
    boolean shouldHandle(String action);

    /**
     * 执行事件处理
     */
    void onAction();
}
