/*
 * Finds each station's pole-zero description and parses it into a TransferFun. load reads a
 * properties file that maps a station code to a file name; getTransferFun looks the station up
 * and, failing that, picks a default file by channel prefix. It then parses that file from the cfg
 * directory. If load was not called first, or failed, every station takes the default path.
 */
package cn.org.ralrivel.seis.evtformat;

import com.nr.Complex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Scanner;

import org.apache.log4j.Logger;

public class PZMgr
{
    static Logger logger = Logger.getLogger(PZMgr.class);

    private String pzFn;
    private Properties pzProps = new Properties();

    public void load(String fname)
    {
        try {
            pzFn = fname;
            FileInputStream fis = new FileInputStream(pzFn);
            pzProps.load(fis);
            fis.close();
        } catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
        }
    }

    /**
     * A station with no entry gets FSS-3.pz for SH or EH channels and STS-1.pz for BH or HH
     * channels. Any other channel returns null.
     */
    public TransferFun getTransferFun(String sta, String chan)
    {
        String fname = pzProps.getProperty(sta);
        if (fname == null) {
            if (chan.startsWith("SH") || chan.startsWith("EH")) {
                fname = "FSS-3.pz";
                logger.warn(pzFn +
                            " did not config P&Z info of station " + sta +
                            ", force to use FSS-3.pz");
            } else
            if (chan.startsWith("BH") || chan.startsWith("HH")) {
                fname = "STS-1.pz";
                logger.warn(pzFn +
                            " did not config P&Z info of station " + sta +
                            ", force to use STS-1.pz");
            } else {
                logger.warn(pzFn +
                            " did not config P&Z info of station " + sta + "!");
                return null;
            }
        }


        TransferFun tf = new TransferFun();

        // The file is resolved under cfg relative to the working directory, whether its name came
        // from the properties file or from the defaults.
        File pzFile = new File("cfg",fname);

        try {
            // Separators are runs of whitespace and of whole lines that start with #, so comment
            // lines may appear between the numbers.
            String d = "((#.*\n)+|(#.*\r\n)+|(#.*\r)+|\\p{javaWhitespace}+)+";
            Scanner sc = new Scanner(pzFile);
            sc.useDelimiter(d);
            // Expected layout is a0, f0, the zero count, the pole count, then real and imaginary
            // pairs, zeros before poles; e.g. counts 2 and 3 must be followed by 4 and then 6
            // numbers.
            tf.a0 = sc.nextDouble();
            tf.f0 = sc.nextDouble();
            tf.iNumZeros = sc.nextInt();
            tf.iNumPoles = sc.nextInt();
            tf.zeros = new Complex[tf.iNumZeros];
            tf.poles = new Complex[tf.iNumPoles];
            for (int i = 0; i < tf.iNumZeros; i++) {
                tf.zeros[i] = new Complex(sc.nextDouble(), sc.nextDouble());
            }
            for (int i = 0; i < tf.iNumPoles; i++) {
                tf.poles[i] = new Complex(sc.nextDouble(), sc.nextDouble());
            }
            sc.close();
        } catch (Exception ex) {
            // A missing file, a non-numeric token or too few numbers all end here and give null
            // instead of a partly filled TransferFun.
            logger.warn(ex.getMessage(), ex);
            return null;
        }
        logger.info("Load pole & zero info from: " + pzFile);
        return tf;
    }


}
