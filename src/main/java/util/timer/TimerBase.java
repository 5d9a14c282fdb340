package util.timer;

/**
 * 定时器基类
 */
public interface TimerBase{

}
