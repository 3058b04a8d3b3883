/*
 * A callback with no arguments or result; implementers supply the work.
 */
package cn.org.ralrivel.seis.rts;

/**
 * 数据发送完成后要执行的动作
 */
public interface NotifyAction {
	void action();
}
