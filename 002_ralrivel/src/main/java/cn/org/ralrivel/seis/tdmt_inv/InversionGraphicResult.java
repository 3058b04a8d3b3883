/*
 * Renders an inversion result held in a tdmt_inv into one PNG: a focal-mechanism ball with P and T
 * axes and optional station marks, a column of source and solution text, and observed and
 * synthetic T, R and Z traces for each station. generateGraphicResult drives the drawing through
 * cumulative Graphics2D translations. It moves the origin to (150,150) for the ball,
 * drawInversionText shifts it to (10,300), and drawStationWave shifts it to (310,0), so these
 * steps must run in that order. drawWave thins each trace to a min/max pair per pixel column with
 * findMinMax, while getMean and getYZoom give each station one shared vertical scale.
 * drawFakeOTime, reached through main, repaints the origin-time line of images already saved.
 */
package cn.org.ralrivel.seis.tdmt_inv;

import cn.org.ralrivel.convert.CoordinateTran;
import cn.org.ralrivel.seis.SourceParam;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class InversionGraphicResult {
    static Logger logger = Logger.getLogger(InversionGraphicResult.class);

    private static final int G2Width = 600;

    /**
     * Minimum image height, shared by every call; generateGraphicResult raises it and never lowers
     * it.
     */
    private static int G2Height = 900;

    /**
     * Each component pane is 270 by 80 pixels; with a 20-pixel title row, one station needs 20 +
     * 3*80 = 260 pixels.
     */
    private static final int WavePaneWidth = 270;

    private static final int WavePaneHeight = 80;

    /**
     * Component labels, in the order drawStationWave stacks the panes.
     */
    private static final String[] Desp = { "T", "R", "Z" };

    public static void generateGraphicResult(String filename, tdmt_inv inversionResult, boolean drawStations) {
        // 300 pixels per station covers the 260 each station block uses; e.g. 4 stations give
        // max(900, 1200) = 1200. Because the field is static, a later image is never shorter than
        // the tallest one drawn before.
        G2Height = Math.max(G2Height, inversionResult.nsta * 300);

        // Filled white, so no part of the ARGB image stays transparent.
        BufferedImage bi = new BufferedImage(G2Width, G2Height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bi.createGraphics();
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, G2Width, G2Height);

        File file = new File(filename);
        g2.drawString(String.format("Inversion Result  %s", file.getName()), 10, 10);

        g2.translate(150, 150);
        drawBall(g2, inversionResult, 300, drawStations);

        // drawInversionText and drawStationWave each translate relative to the transform they
        // inherit, so swapping these calls moves the text and the waveforms.
        drawInversionText(g2, inversionResult);

        drawStationWave(g2, inversionResult);

        // A write failure is only logged, so the caller gets no exception.
        try {
            ImageIO.write(bi, "png", new File(filename));
            logger.info(String.format("Save inversion graphic result to %s", filename));
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }
    }

    /**
     * Draws the ball centred on the current origin; paneWidth sets the radius scale, font size and
     * cross size.
     */
    public static void drawBall(Graphics2D g2, tdmt_inv inversionResult, int paneWidth, boolean drawStations) {
        if (inversionResult == null) {
            return;
        }

        SourceParam source = inversionResult.src;
        // M[0] sets the ball size; a NaN or a value below 1 falls back to the source magnitude
        // when a source is present.
        double m = inversionResult.M[0];
        if (source != null && (Double.isNaN(m) || m < 1.0)) {
            m = source.getM();
        }

        // Radius in pixels; e.g. m = 5 with paneWidth 300 gives r = 5*300/20 = 75.
        double r = m * paneWidth / 20.0;
        // Up to 2000 outline points per quadrant; getFourQuadrant fills them and reports how many
        // it used in count.
        double[][] xc = new double[4][2000];
        double[][] yc = new double[4][2000];
        int[] count = new int[4];

        inversionResult.getFourQuadrant(xc, yc, count, r);

        // Rows of xy match entries of d_axis, so the loop below finds which rows hold the P and T
        // axes by their letters.
        double[][] xy = inversionResult.calPTBproject(r);

        int pIndex = -1;
        int tIndex = -1;

        for (int i = 0; i < inversionResult.d_axis.length; i++) {
            if (inversionResult.d_axis[i] == 'P') {
                pIndex = i;
            } else if (inversionResult.d_axis[i] == 'T') {
                tIndex = i;
            }
        }

        Point2D pPoint = new Point2D.Double();
        // y is negated here and for every other plotted point because screen y grows downward.
        pPoint.setLocation(xy[pIndex][0], xy[pIndex][1] * -1.0);

        double pPlunge = inversionResult.d_plunge[pIndex];

        Point2D tPoint = new Point2D.Double();
        tPoint.setLocation(xy[tIndex][0], xy[tIndex][1] * -1.0);

        double tPlunge = inversionResult.d_plunge[tIndex];

        Path2D[] poly = new Path2D[4];

        int pContainIndex = -1;
        int tContainIndex = -1;

        // Each quadrant becomes a closed polygon, which is then tested for the P and T points.
        // Because of the else-if, a quadrant that holds P is not tested for T.
        for (int i = 0; i < 4; i++) {
            poly[i] = new Path2D.Double();

            for (int j = 0; j < count[i]; j++) {
                if (j == 0) {
                    poly[i].moveTo(xc[i][j], yc[i][j] * -1.0);
                } else {
                    poly[i].lineTo(xc[i][j], yc[i][j] * -1.0);
                }
            }

            poly[i].lineTo(xc[i][0], yc[i][0] * -1.0);

            if (poly[i].contains(pPoint)) {
                pContainIndex = i;
            } else if (poly[i].contains(tPoint)) {
                tContainIndex = i;
            }
        }

        g2.setColor(Color.RED);

        logger.info(String.format("tPlunge=%.2f, tIndex=%d", tPlunge, tContainIndex));
        logger.info(String.format("pPlunge=%.2f, pIndex=%d", pPlunge, pContainIndex));
        // Quadrants 0 and 2 form one opposite pair, and 1 and 3 the other. The pair holding T is
        // filled red; if T lies in no quadrant, the pair not holding P is filled; if neither is
        // found, nothing is filled.
        if (tContainIndex != -1) {
            if (tContainIndex == 0 || tContainIndex == 2) {
                g2.fill(poly[0]);
                g2.fill(poly[2]);
            } else if (tContainIndex == 1 || tContainIndex == 3) {
                g2.fill(poly[1]);
                g2.fill(poly[3]);
            }
        } else if (pContainIndex != -1) {
            if (pContainIndex == 0 || pContainIndex == 2) {
                g2.fill(poly[1]);
                g2.fill(poly[3]);
            } else if (pContainIndex == 1 || pContainIndex == 3) {
                g2.fill(poly[0]);
                g2.fill(poly[2]);
            }
        }

        // Outlines are drawn after the fills so the fill does not cover them.
        g2.setColor(Color.BLACK);
        for (int i = 0; i < 4; i++) {
            g2.draw(poly[i]);
        }

        Font originFont = g2.getFont();
        // E.g. paneWidth 300 gives font min(30, 16) = 16 and cross half-size min(3, 3) = 3.
        final int fontSize = Math.min(paneWidth / 10, 16);
        final int crossSize = Math.min(paneWidth / 100, 3);
        g2.setFont(new Font(Font.DIALOG, Font.PLAIN, fontSize));

        int wx = (int) pPoint.getX();
        int wy = (int) pPoint.getY();

        g2.drawLine(wx - crossSize, wy, wx + crossSize, wy);
        g2.drawLine(wx, wy - crossSize, wx, wy + crossSize);
        g2.drawString("P", wx + 5, wy + 5);

        int rx = (int) tPoint.getX();
        int ry = (int) tPoint.getY();

        g2.drawLine(rx - crossSize, ry, rx + crossSize, ry);
        g2.drawLine(rx, ry - crossSize, rx, ry + crossSize);
        g2.drawString("T", rx + 5, ry + 5);
        // The saved font is restored so later text is unaffected.
        g2.setFont(originFont);

        if (drawStations) {
            DataPnL[] staList = inversionResult.wdata;
            // The farthest station is used to normalise distance, so it sits on the ball's edge.
            double maxDist = Double.NEGATIVE_INFINITY;

            for (DataPnL dp : staList) {
                maxDist = Math.max(maxDist, dp.dist);
            }

            for (DataPnL dp : staList) {
                // Shifting by π/2 gives x = r·sin(azi)·d/maxDist and y = −r·cos(azi)·d/maxDist, so
                // an azimuth of 0 radians points up; e.g. azi = π/2 at maxDist lands at (r, 0).
                double x = r * Math.cos(dp.azi - Math.PI / 2) * dp.dist / maxDist;
                double y = r * Math.sin(dp.azi - Math.PI / 2) * dp.dist / maxDist;

                // Filled triangle 10 wide and 10 tall, with its base centred on the station point.
                Path2D p = new Path2D.Double();
                p.moveTo(x + 5, y);
                p.lineTo(x, y - 10);
                p.lineTo(x - 5, y);
                p.lineTo(x + 5, y);

                g2.fill(p);
                g2.drawString(dp.name, (int) (x + 10), (int) y);
            }
        }
    }

    /**
     * Text is collected as one string per row and each is drawn 20 pixels below the previous; the
     * empty strings leave blank rows.
     */
    private static void drawInversionText(Graphics2D g2, tdmt_inv inversionResult) {
        SourceParam source = inversionResult.src;

        List<String> strList = new ArrayList<String>(32);

        // The %t conversions need originTime to be a date/time type that Formatter accepts.
        strList.add(String.format("OTime=%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL\n", source.originTime));
        strList.add(String.format("%s=%.1f\n", "M", source.getM()));
        strList.add(String.format("Lat=%.2f\n", source.lat));
        strList.add(String.format("Lon=%.2f\n", source.lon));
        strList.add(String.format("Depth=%.0f\n\n", source.depth));

        strList.add("");

        strList.add(String.format("%-20s=%.0f;%.0f\n", "Strike", inversionResult.d_strike[0],
                inversionResult.d_strike[1]));
        strList.add(String.format("%-20s=%.0f;%.0f\n", "Rake", inversionResult.d_slip[0], inversionResult.d_slip[1]));
        strList.add(String.format("%-20s=%.0f;%.0f\n", "Dip", inversionResult.d_dip[0], inversionResult.d_dip[1]));
        strList.add(String.format("%-20s=%e\n", "Mo", inversionResult.d_m0[0]));
        strList.add(String.format("%-20s=%.1f\n", "Mw", inversionResult.d_mw[0]));
        strList.add(String.format("%-20s=%.0f\n", "Percent DC", inversionResult.d_pcdc[0]));
        strList.add(String.format("%-20s=%.0f\n", "Percent CLVD", inversionResult.d_pcclvd[0]));
        strList.add(String.format("%-20s=%.0f\n", "Percent ISO", inversionResult.d_pciso[0]));
        strList.add(String.format("%-20s=%e\n", "Variance", inversionResult.E[0]));
        strList.add(String.format("%-20s=%e\n", "Var. Red", inversionResult.VR[0]));
        // Residual E divided by percent double couple.
        strList.add(String.format("%-20s=%e\n", "RES/Pdc.", inversionResult.E[0] / inversionResult.d_pcdc[0]));
        strList.add(String.format("%-20s=%d\n", "QUAL", inversionResult.QUAL[0]));
        strList.add(String.format("%-20s=%.2f\n", "DU", inversionResult.DU[0]));

        strList.add("");
        for (DataPnL d : inversionResult.wdata) {
            strList.add(String.format("%s vr=%.2f", d.name, d.vr));
        }

        // Origin moves from (150,150) to (10,300), below the ball; the first row's baseline is y =
        // 0 here.
        g2.translate(-140, 150);
        g2.setColor(Color.BLACK);
        g2.setFont(new Font(Font.DIALOG, Font.PLAIN, 16));

        for (int i = 0; i < strList.size(); i++) {
            g2.drawString(strList.get(i), 10, i * 20);
        }
    }

    private static void drawStationWave(Graphics2D g2, tdmt_inv inversionResult) {
        // Origin moves to (310,0), right of the ball and text. Each station then moves down 20 for
        // its title and 80 after each component, 260 in all.
        g2.translate(300, -300);

        g2.setFont(new java.awt.Font(Font.DIALOG, Font.PLAIN, 12));

        DataPnL[] staData = inversionResult.wdata;
        TheoryWaveform[] theoryData = inversionResult.tw;

        for (int i = 0; i < staData.length; i++) {
            g2.translate(0, 20);

            String staCode = staData[i].name;

            g2.drawString(staCode, WavePaneWidth / 2, 5);

            // zz and nn bound the observed sample window that is drawn.
            int start = staData[i].getzz();
            int end = staData[i].getnn();

            double tMean = getMean(staData[i].gett());
            double rMean = getMean(staData[i].getr());
            double zMean = getMean(staData[i].getz());

            // One yzoom covers T, R and Z, and the synthetic traces reuse it, so all six traces of
            // a station share one amplitude scale.
            double yzoom = Double.NEGATIVE_INFINITY;
            yzoom = Math.max(yzoom, getYZoom(staData[i].gett(), tMean));
            yzoom = Math.max(yzoom, getYZoom(staData[i].getr(), rMean));
            yzoom = Math.max(yzoom, getYZoom(staData[i].getz(), zMean));

            Stroke pen = new BasicStroke(1.0f);
            g2.setStroke(pen);
            g2.setColor(Color.BLUE);

            // Samples from start onward are copied to the front of a buffer of length end, and the
            // rest stay 0; e.g. start 10, end 100, t.length 200 copies 90 samples and leaves the
            // last 10 zero.
            double[] tStaData = new double[end];
            System.arraycopy(staData[i].t, start, tStaData, 0, Math.min(staData[i].t.length, end) - start);
            drawWave(g2, WavePaneWidth, WavePaneHeight, tStaData, 0, tStaData.length, yzoom);

            // Synthetic traces use a gray dashed stroke, 5 pixels on and 5 off.
            pen = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] { 5.0f },
                    0.0f);
            g2.setStroke(pen);
            g2.setColor(Color.GRAY);

            drawWave(g2, WavePaneWidth, WavePaneHeight, theoryData[i].t, 0, theoryData[i].t.length, yzoom);

            drawVerticalScaler(g2, WavePaneWidth, WavePaneHeight, yzoom);

            drawDescription(g2, WavePaneHeight, Desp[0]);

            // Moves down one pane for the next component.
            g2.translate(0, WavePaneHeight);

            pen = new BasicStroke(1.0f);
            g2.setStroke(pen);
            g2.setColor(Color.BLUE);

            double[] rStaData = new double[end];
            System.arraycopy(staData[i].r, start, rStaData, 0, Math.min(staData[i].r.length, end) - start);
            drawWave(g2, WavePaneWidth, WavePaneHeight, rStaData, 0, rStaData.length, yzoom);

            pen = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] { 5.0f },
                    0.0f);
            g2.setStroke(pen);
            g2.setColor(Color.GRAY);

            drawWave(g2, WavePaneWidth, WavePaneHeight, theoryData[i].r, 0, theoryData[i].r.length, yzoom);
            drawVerticalScaler(g2, WavePaneWidth, WavePaneHeight, yzoom);

            drawDescription(g2, WavePaneHeight, Desp[1]);

            g2.translate(0, WavePaneHeight);

            pen = new BasicStroke(1.0f);
            g2.setStroke(pen);
            g2.setColor(Color.BLUE);

            double[] zStaData = new double[end];
            System.arraycopy(staData[i].z, start, zStaData, 0, Math.min(staData[i].z.length, end) - start);
            drawWave(g2, WavePaneWidth, WavePaneHeight, zStaData, 0, zStaData.length, yzoom);

            pen = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] { 5.0f },
                    0.0f);
            g2.setStroke(pen);
            g2.setColor(Color.GRAY);

            drawWave(g2, WavePaneWidth, WavePaneHeight, theoryData[i].z, 0, theoryData[i].z.length, yzoom);
            drawVerticalScaler(g2, WavePaneWidth, WavePaneHeight, yzoom);

            drawDescription(g2, WavePaneHeight, Desp[2]);

            g2.translate(0, WavePaneHeight);
        }
    }

    /**
     * Draws wData into a width-by-height pane whose zero line is at height/2, sampling indices
     * from start up to end (exclusive). Each pixel column is reduced to its minimum and maximum
     * samples.
     */
    public static void drawWave(Graphics2D g, int width, int height, double[] wData, int start, int end, double yZoom) {
        int X0, X1, Count = end;
        int minIndex, maxIndex;
        CoordinateTran Tran;
        Point Pre, Temp, Next;
        Point aOPixel = new Point(0, height / 2);

        double sum = 0.0;
        for (double d : wData) {
            sum += d;
        }
        // The mean is taken over all of wData, not just [start, end), and is passed to setTran
        // together with the pixel (0, height/2).
        double mean = sum / wData.length;

        // A flat trace has yZoom 0, which would make the vertical scale zero, so 1 is used.
        if (yZoom == 0) {
            yZoom = 1; // 没有波形
        }
        Tran = new CoordinateTran();
        // x scale is samples per pixel, e.g. 540 samples over 270 pixels gives 2; y scale is
        // amplitude per pixel, yZoom/40 for an 80-pixel pane.
        Tran.setTran(aOPixel, start, (float) mean, 1.0F * wData.length / width, (float) (yZoom / (height / 2.0F)));

        // Two points are stored per column and n stays below width, so 16384 entries fit widths up
        // to 8193.
        final int MaxPixel = 16384;
        int[] paintPixelX = new int[MaxPixel];
        int[] paintPixelY = new int[MaxPixel];

        X1 = (int) (start + Tran.getXScale() * 0);
        if (X1 < Count) {
            Next = Tran.toPixel(X1, wData[X1]);

            Temp = Next;
            int n = 0;
            // Column x covers samples [X0, X1); e.g. with scale 2 and start 0, column 3 covers [6,
            // 8).
            for (int x = 0; x < width - 1; x++) {
                X0 = X1;
                X1 = (int) (start + Tran.getXScale() * (x + 1));
                if (X1 < Count) {

                    int[] index = findMinMax(wData, X0, X1);
                    minIndex = index[0];
                    maxIndex = index[1];

                    // The min and max are ordered by time so the line follows the signal. Temp
                    // keeps the later point of the previous column to join the columns up.
                    if (minIndex < maxIndex) {
                        Pre = Tran.toPixel(minIndex, wData[minIndex]);
                        Next = Tran.toPixel(maxIndex, wData[maxIndex]);
                    } else {
                        Pre = Tran.toPixel(maxIndex, wData[maxIndex]);
                        Next = Tran.toPixel(minIndex, wData[minIndex]);
                    }

                    paintPixelX[2 * n] = Temp.x;
                    paintPixelY[2 * n] = Temp.y;
                    paintPixelX[2 * n + 1] = Pre.x;
                    paintPixelY[2 * n + 1] = Pre.y;
                    n++;
                    Temp = Next;
                }
            }

            final int nPoints = 2 * n - 1;
            g.drawPolyline(paintPixelX, paintPixelY, nPoints);

            // From the last point, drops to the zero line and then runs the zero line to the right
            // edge.
            g.drawLine(Temp.x, Temp.y, Temp.x, height / 2);
            g.drawLine(Temp.x, height / 2, width, height / 2);
        }
    }

    /**
     * Draws a bar at the right edge with ±yZoom at its ends and 0 at mid-height; %.0e keeps one
     * digit, e.g. 3.4e-05 prints as 3e-05.
     */
    public static void drawVerticalScaler(Graphics2D g, int width, int height, double yZoom) {
        final int endpointWidth = 3;
        final int x = width - 5;
        final int stringLen = 50;

        g.drawLine(x, 1, x - endpointWidth, 1);
        g.drawString(String.format("%.0e", yZoom), x - stringLen, 15);

        g.drawLine(x, 1, x, height - 1);
        g.drawLine(x, height - 1, x - endpointWidth, height - 1);
        g.drawString(String.format("-%.0e", yZoom), x - stringLen, height - 1 - 2);

        g.drawLine(x - 2, height / 2, x + 2, height / 2);
        g.drawString(String.format("%d", 0), x - 10, height / 2 + 2);
    }

    private static void drawDescription(Graphics2D g, int height, String description) {
        // Component label at x 10, one third of the way down the pane.
        g.drawString(description, 10, height / 3);
    }

    /**
     * 返回波型的最大值和最小值，其范围为[Beg，End）
     * 
     * @param wData
     *            一维数据
     * @param Beg
     *            开始位置(包括)
     * @param End
     *            结束位置(不包括)
     * @return [0]最小值位置 [1]最大值位置
     */
    private static int[] findMinMax(double[] wData, int Beg, int End) {
        // For ties, min keeps the earliest index and max (<=) takes the latest. A sample that sets
        // a new min is not checked for max in the same step. When End <= Beg+1, both results are
        // Beg.
        int minIndex = Beg;
        int maxIndex = Beg;

        for (int i = Beg + 1; i < End; i++) {
            if (wData[minIndex] > wData[i]) {
                minIndex = i;
            } else {
                if (wData[maxIndex] <= wData[i]) {
                    maxIndex = i;
                }
            }
        }

        return new int[] { minIndex, maxIndex };
    }

    /**
     * Largest absolute deviation from mean; an empty array returns negative infinity.
     */
    private static double getYZoom(double[] dat, double mean) {
        double yZoom = Double.NEGATIVE_INFINITY;
        for (double d : dat) {
            yZoom = Math.max(yZoom, Math.abs(d - mean));
        }

        return yZoom;
    }

    /**
     * An empty array gives 0.0/0 = NaN.
     */
    private static double getMean(double[] dat) {
        double sum = 0.0;
        for (double d : dat) {
            sum += d;
        }

        double mean = sum / dat.length;
        return mean;
    }

    /**
     * Property keys are PNG file names and values are origin-time text. Each image is read from
     * srcDIR, its OTime row is painted over, and it is written under the same name in tarDIR.
     */
    public static void drawFakeOTime(String srcDIR, String tarDIR, String eventProp)
            throws FileNotFoundException, IOException {
        String eventPropFile = String.format("%s/%s", srcDIR, eventProp);

        Properties prop = new Properties();

        prop.load(new FileInputStream(eventPropFile));

        for (Enumeration<?> enu = prop.keys(); enu.hasMoreElements();) {
            String png = enu.nextElement().toString();

            BufferedImage bi = ImageIO.read(new File(srcDIR, png));

            Graphics2D g2 = bi.createGraphics();

            g2.setColor(Color.WHITE);
            // The white band spans y 288–306 and x 0–300, covering the OTime row that
            // drawInversionText draws at baseline y 300 in a 16-point font. The new text lands at
            // (20,300), the same place.
            g2.translate(0, 288);
            g2.fillRect(0, 0, 300, 18);

            g2.setColor(Color.BLACK);
            g2.setFont(new Font(Font.DIALOG, Font.PLAIN, 16));

            g2.drawString(String.format("OTime=%s", prop.get(png)), 20, 12);

            ImageIO.write(bi, "png", new File(tarDIR, png));
        }
    }

    public static void main(String[] args) throws FileNotFoundException, IOException {
        // Expects source directory, target directory and the properties file name (resolved inside
        // the source directory); with fewer arguments it does nothing.
        if (args.length < 3) {
            return;
        }

        String srcDIR = args[0];
        String tarDIR = args[1];
        String eventProp = args[2];
        drawFakeOTime(srcDIR, tarDIR, eventProp);
    }
}
