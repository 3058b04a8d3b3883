/*
 * Makes the inherited Hypomh locator use a plain linear mapping between latitude/longitude and
 * plane coordinates. main runs a location on test files passed through argv.
 */
package cn.org.ralrivel.seis.location;

import java.io.IOException;

import org.netlib.util.doubleW;

public class HypoMicro extends Hypomh {
	// 经纬度与平面坐标按1000倍线性换算
	@Override
	void pltxy(double lat0, double lon0, doubleW lat, doubleW lon, doubleW x,
			doubleW y, int ind) {
		// ind 0 maps latitude/longitude to x/y, and any other value maps x/y back. For example,
		// with lat0 = 0, a latitude of 2000 gives y = 2, and y = 2 maps back to 2000.
		if (ind == 0) {
			y.val = (lat.val - lat0) / 1000;
			x.val = (lon.val - lon0) / 1000;
		} else {
			lat.val = y.val * 1000 + lat0;
			lon.val = x.val * 1000 + lon0;
		}
	}
	public static void main(String[] args) throws IOException{
		String[] args1={
				"",
				"TestData/HypoMicro/struct.tbl",
				"TestData/HypoMicro/win.seis.52102",
				"TestData/HypoMicro/win.final.52102",
				"TestData/HypoMicro/win.report.52102",
				"TestData/HypoMicro/win.init.52102"};
		HypoMicro hypo = new HypoMicro();
		hypo.argv = args1;
		hypo.locate();
	
	}
}
