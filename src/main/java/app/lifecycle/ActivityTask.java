package app.lifecycle;

/**
 * 可执行任务（任务回调）
 */
public interface ActivityTask {

    /**
     * 执行任务
     */
    void execute();
}
