package cn.org.ralrivel.seis.evtformat;

/**
 * 波形数据类型标记，排序方式常量在EvtData中
 */
public interface WaveFormType {
}
