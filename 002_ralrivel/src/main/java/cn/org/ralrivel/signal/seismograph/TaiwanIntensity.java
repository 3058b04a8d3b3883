package cn.org.ralrivel.signal.seismograph;

public class TaiwanIntensity {
	/**
	 * Thresholds must stay ascending; reaching all seven returns 7, below 0.8 returns 0.
	 */
	static final double[] accStage = {0.8,2.5,8.0,25.0,80.0,250.0,400.0};
	
	/**
	 * Counts how many ascending thresholds in accStage the acceleration reaches.
	 */
	public static int intensity(double acc){
		// Example: acc 25 reaches the stages 0.8, 2.5, 8.0 and 25.0, which gives 4.
		int intensity = 0;
		while(intensity<accStage.length && acc>=accStage[intensity]){
			intensity++;
		}
		return intensity;
	}

	public static void main(String[] args) {
		double[] acc = {0.2,1,4,15.0,40,120,300,600};
		for(int i=0;i<acc.length;i++){
			int intensity = intensity(acc[i]);
			System.out.println(intensity);
		}
	}

}
