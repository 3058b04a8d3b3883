package cn.org.ralrivel.signal;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class FilterDB implements Serializable {
    static Logger logger = Logger.getLogger(FilterDB.class);

    /**
     * A fixed value keeps serialized objects readable after compatible class changes.
     */
    final static long serialVersionUID = 3300519651960109652L;

    private int sample; //the sample frequency of the filter
    private int order; //the order of the filter
    private double fPass; //the frequency of the pass band
    private double rPass = 0.1; //the ripple of the pass band in db
    private double fStop; //the frequency of the stop band
    private double rStop; //the ripple of the stop band in db
    private double[] num; //the numerator of the transfer function
    private double[] den; //the denominator of the transfer function
    /**
     * Marked transient, so default serialization leaves it out. The file methods use it as the
     * file path.
     */
    private transient String filterName;

    public int getSample() {
        return sample;
    }

    public double getFStop() {
        return fStop;
    }

    public double getFPass() {
        return fPass;
    }

    public double getRPass() {
        return rPass;
    }

    public double getRStop() {
        return rStop;
    }

    /**
     * Returns the stored array itself. Filter keeps it as its original coefficients.
     */
    public double[] getNum() {
        return num;
    }

    public double[] getDen() {
        return den;
    }

    /**
     * Write the data of the filter into the file named by the name of the Filter.
     */
    public void writeFilterData() {
        // Fields are written one by one in a fixed order. readFilterData must read the same order
        // and types, so the two change together.
        try {
            FileOutputStream fos = new FileOutputStream(this.filterName);
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            oos.writeInt(sample);
            oos.writeInt(order);
            oos.writeDouble(fPass);
            oos.writeDouble(rPass);
            oos.writeDouble(fStop);
            oos.writeDouble(rStop);
            oos.writeObject(num);
            oos.writeObject(den);
            oos.flush();
            oos.close();
            fos.close();
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
            logger.warn("Trouble writing " + this.filterName);
        }
    }

    /**
     * Read the data of the filter from the file named by the name of the filter
     */
    public void readFilterData() {
        try {
            FileInputStream fis = new FileInputStream(this.filterName);
            ObjectInputStream ois = new ObjectInputStream(fis);

            sample = ois.readInt();
            order = ois.readInt();
            fPass = ois.readDouble();
            rPass = ois.readDouble();
            fStop = ois.readDouble();
            rStop = ois.readDouble();
            num = (double[]) ois.readObject();
            den = (double[]) ois.readObject();
            ois.close();
            fis.close();
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
            logger.warn("Trouble writing " + filterName);
        }
    }

    /**
     * The first line holds sample (integer), order, fPass, rPass, fStop and rStop. Then come
     * order+1 lines, each with one numerator and one denominator coefficient; order 2 needs 3 such
     * lines. On a short or bad file the error is only logged, and coefficients not yet read stay
     * 0.
     */
    public void readAsciiFilterData(String fName) {
        try {
            FileReader fs = new FileReader(fName);
            BufferedReader ds = new BufferedReader(fs);
            String LineStr = ds.readLine(); //Read Parameter Line
            StringTokenizer st = new StringTokenizer(LineStr);
            sample = Integer.parseInt(st.nextToken());
            order = Integer.parseInt(st.nextToken());
            fPass = Double.valueOf(st.nextToken()).doubleValue();
            rPass = Double.valueOf(st.nextToken()).doubleValue();
            fStop = Double.valueOf(st.nextToken()).doubleValue();
            rStop = Double.valueOf(st.nextToken()).doubleValue();
            num = new double[order + 1];
            den = new double[order + 1];
            for (int i = 0; i < order + 1; i++) {
                LineStr = ds.readLine(); //Read Numerator/Denominator Line
                st = new StringTokenizer(LineStr);
                num[i] = Double.valueOf(st.nextToken()).doubleValue();
                den[i] = Double.valueOf(st.nextToken()).doubleValue();
            }
            ds.close();
        } catch (Exception ex) {
            logger.warn(ex.getMessage(), ex);
            logger.warn("Trouble writing " + filterName);
        }
    }

    public String getFilterName() {
        return this.filterName;
    }

    public int getOrder() {
        return this.order;
    }

    /**
     * Setting the name reads the file at once. Errors are only logged, and fields read before a
     * failure keep their new values.
     */
    public void setFilterName(String newFilterName) {
        filterName = newFilterName;
        this.readFilterData();
    }

    /**
     * Stored as passed, not copied.
     */
    public void setNum(double[] num) {
        this.num = num;

    }

    public void setDen(double[] den) {
        this.den = den;
    }

}
