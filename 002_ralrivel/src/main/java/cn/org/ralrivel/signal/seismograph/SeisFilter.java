/*
 * Wraps one Filter instance that both filter overloads delegate to; subclasses configure it
 * through the protected field inside their constructors.
 */
package cn.org.ralrivel.signal.seismograph;

import cn.org.ralrivel.signal.AbstractFilter;
import cn.org.ralrivel.signal.Filter;

/**
 * Seispip滤波器虚类
 */
public abstract class SeisFilter implements AbstractFilter{
    protected Filter filter = new Filter();
    
    public double filter(double x){
        return filter.filter(x);
    }
    
    public double[] filter(double[] x){
        return filter.filter(x);
    }
    
    public Filter getFilter(){
        return filter;
    }
}
