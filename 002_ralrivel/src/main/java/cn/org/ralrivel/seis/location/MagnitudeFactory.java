/*
 * Chooses the magnitude implementation from the system property magnitude.standard, building a new
 * instance on every call.
 */
package cn.org.ralrivel.seis.location;

/**
 * MagnitudeFactory 用于获取不同年代的震级计算算法
 * 
 * <p>
 * 通过设置系统属性“magnitude.standard”来取得不同年代版本的震级实现。
 * 传递的数值包括1999和2016二种，默认值即为2016; 如果要取得1999版的震级计算可以设置System.setProperty("magnitude.standard", "1999"); 来取得。
 */
public class MagnitudeFactory {
    private MagnitudeFactory() {
    }

    /**
     * 获取不同年代地震震级的接口方法
     * 
     * @return 如果未设置属性版本，默认为2016年版本。
     */
    public static MagnitudeInf newMagnitude() {
        // Only "2016", in any letter case, selects Magnitude2016; every other value gives
        // Magnitude1999.
        String style = System.getProperty("magnitude.standard", "2016");
        if (style.equalsIgnoreCase("2016")) {
            return new Magnitude2016();
        }
        return new Magnitude1999();
    }
}
