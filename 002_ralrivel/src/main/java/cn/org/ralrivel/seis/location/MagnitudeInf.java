package cn.org.ralrivel.seis.location;

import cn.org.ralrivel.seis.Phase;

/**
 * MagnitudeInf 用于定义震级计算的标准接口
 * 
 * <p>
 * 各种不同年代版本的地震震级计算算法都应实现此接口。
 * 
 */
public interface MagnitudeInf {
	/**
	 * 对象类型Type表示震级类型，如Mb,Ms等；对象类型value表示运算后的震级计算结果。
	 * <p>
	 */
	public static class Mag {
		/*** 震级类型 */
		public String type;
		/*** 震级计算结果 */
		public double value;

		/**
		 * Leaves type null and value 0.0, so callers must set both fields.
		 */
		public Mag() {
		}

		/**
		 * value may be NaN: Magnitude1999.getPreferredMag returns type "M" with NaN when no
		 * magnitude exists. Both fields are public and can change after construction.
		 */
		public Mag(String type, double value) {
			this.type = type;
			this.value = value;
		}
	}

	/**
	 * 依据不同的原则确定用于常用展示的震级值
	 * 
	 * @param Ml
	 *            局部震级
	 * @param Ms
	 *            面波震级
	 * @param MsBB
	 *            宽频带面波震级
	 * @param mb
	 *            体波震级
	 * @param mBBB
	 *            宽频带体波震级
	 * @param Mw
	 *            矩震级
	 * @param depth
	 *            深度
	 * @return 用于展示的震级
	 */
	public MagnitudeInf.Mag getPreferredMag(double Ml, double Ms, double MsBB,
			double mb, double mBBB, double Mw, double depth);

	/**
	 * 局部震级(Ml)计算
	 * 
	 * @param amp
	 *            峰值，单位mm
	 * @param del
	 *            震中距(单位:度)
	 * @param net_sta
	 *            台网台站
	 * @return 局部震级
	 */
	public double getML(double amp, double del, String net_sta);

	/**
	 * 通过速度或者位移C0,C4计算出局部震级(Ml)
	 * 
	 * @param c0
	 *            C0通道波形数据
	 * @param c4
	 *            C4通道波形数据
	 * @param e
	 *            E通道波形数据
	 * @param del
	 *            震中距(单位:度)
	 * @return 成功时返回震级，否则Double.NaN
	 */
	public double getML(Phase c0, Phase c4, Phase e, double del);

	/**
	 * 通过速度或者位移计算出的体波震级Mb
	 * 
	 * @param c0
	 *            震相数据
	 * @param del
	 *            震中距(单位:度)
	 * @param depth
	 *            震源深度(单位:KM)
	 * @return 体波震级Mb
	 */
	public double getMb(Phase c0, double del, double depth);

	/**
	 * 通过速度或者位移C0,C4计算出面波震级(Ms)
	 * 
	 * @param c0
	 *            C0通道波形数据
	 * @param c4
	 *            C4通道波形数据
	 * @param e
	 *            E通道波形数据
	 * @param del
	 *            震中距(单位:度)
	 * @return 成功时返回震级，否则Double.NaN
	 */
	public double getMs(Phase c0, Phase c4, Phase e, double del);

	/**
	 * 通过速度或者位移C0,C4,E计算出矩震级(Mw)
	 * 
	 * @param c0
	 *            C0通道波形数据
	 * @param c4
	 *            C4通道波形数据
	 * @param e
	 *            E通道波形数据
	 * @param del
	 *            震中距(单位:度)
	 * @param depth
	 *            震源深度(单位:KM)
	 * @return 矩震级计算结果Mw
	 */
	public double getMw(Phase c0, Phase c4, Phase e, double del, double depth);
}
