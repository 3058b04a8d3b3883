package cn.org.ralrivel.seis.evtformat;

import com.nr.Complex;

import java.io.Serializable;

/**
 * <p>Title: RT System</p>
 * <p>Description: 台站仪器响应传递函数信息类 </p>
 */
public class RTResponse implements Serializable
{
  /**
   * Keep this value fixed so that previously serialized instances can still be read.
   */
  static final long serialVersionUID = 6388557053879989321L;
    /**
     * 标定因子
     */
    private double calibFactor;
    /**
     * 标定持续时间
     */
    private double calper;
    /**
     * 仪器比例因子
     */
    private double scaleFactor;
    /**
     *零点的个数
     */
    private int zeroNum;
    /**
     * 极点的个数
     */
    private int poleNum;
    /**
     * 零点
     */
    private Complex[] zero;
    /**
     * 极点
     */
    private Complex[] pole;
    /**
     * 原始数据类型
     */
    private int originalType;

    /**
     * 返回标定因子
     * @return double  标定因子
     */
    public double getCalibFactor()
    {
        return calibFactor;
    }

    /**
     * 设置标定因子
     * @param newCalibFactor double 标定因子
     */
    public void setCalibFactor(double newCalibFactor)
    {
        calibFactor = newCalibFactor;
    }

    /**
     * 设置标定信号持续时间
     * @param newCalper double 标定信号持续时间
     */
    public void setCalper(double newCalper)
    {
        calper = newCalper;
    }

    /**
     * 返回标定信号持续时间
     * @return double 标定信号持续时间
     */
    public double getCalper()
    {
        return calper;
    }

    /**
     * 设置仪器比例因子
     * @param newScaleFactor double 仪器比例因子
     */
    public void setScaleFactor(double newScaleFactor)
    {
        scaleFactor = newScaleFactor;
    }

    /**
     * 返回仪器比例因子
     * @return double 仪器比例因子
     */
    public double getScaleFactor()
    {
        return scaleFactor;
    }

    /**
     * 设置零点
     * @param newZero Complex[] 零点
     */
    public void setZero(Complex[] newZero)
    {
        // The array is stored by reference, so later edits to its elements by the caller show
        // through getZero. The count follows its length when it was set.
        zero = newZero;
        if(zero==null)
        {
            zeroNum=0;
        }
        else
        {
            zeroNum=zero.length;
        }
    }

    /**
     * 返回零点
     * @return Complex[] 零点
     */
    public Complex[] getZero()
    {
        return zero;
    }

    /**
     * 设置极点
     * @param newPole Complex[] 极点
     */
    public void setPole(Complex[] newPole)
    {
        // Same rule as for zeros: a null array gives 0 poles, and the array is kept by reference.
        pole = newPole;
        if(pole==null)
        {
            poleNum=0;
        }
        else
        {
            poleNum=pole.length;
        }
    }

    /**
     * 返回极点
     * @return Complex[] 极点
     */
    public Complex[] getPole()
    {
        return pole;
    }


    /**
     * 返回零点的个数
     * @return int 零点的个数
     */
    public int getZeroNum()
    {
        return zeroNum;
    }

    /**
     * 返回极点的个数
     * @return int 极点的个数
     */
    public int getPoleNum()
    {
        return poleNum;
    }

    /**
     * 设置原始数据类型
     * @param newOriginalType int 原始数据类型
     */
    public void setOriginalType(int newOriginalType)
    {
        originalType = newOriginalType;
    }

    /**
     * 返回原始数据类型
     * @return int   原始数据类型
     */
    public int getOriginalType()
    {
        return originalType;
    }
   
}
