package cn.org.ralrivel.signal.seismograph;

public class TaiwanIntensity {
	static final double[] accStage = {0.8,2.5,8.0,25.0,80.0,250.0,400.0};
	
	public static int intensity(double acc){
		// Example: acc 25 gives round(2*(1.398+0.6)) = round(3.996) = 4.
		int intensity = (int) Math.round(2*(Math.log10(acc)+0.6));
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
