/*
 * Reads an older travel-time table whose depths may have different distance rows. It resamples
 * every phase onto a fixed 0.01 distance grid by linear interpolation and writes the result in the
 * same text layout, with distance as the first column. readTable fills the shared fields.
 * writeNormalize then calls gettt for every grid point, phase and depth, so it must run after
 * readTable.
 */
package cn.org.ralrivel.seis.convert;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/*
 * 读取旧格式的走时表，按固定震中距间隔插值，输出统一格式的表，第1列是各震中距。
 */
public class OldTableNormalize {
    static Logger logger = Logger.getLogger(OldTableNormalize.class);  
    int ttTableColumSum     ;   //列数，各列为各种相位的走时，第一列为震中距
    int ttTableRowSum         ;   //行数，为各震中距
    int ttDepthSum        ;   //表深度数
    int[] ndelta        ;   //各深度震中距的行数
    int[] jphs; //各深度的列数
    double[][][] ttTable;    //震中距表和旅行时表
    double[] depth;
    String[][] phaseName=null;

    
    /**
     * Uses the same layout as the output: header counts, then for each depth a row count, column
     * count, depth and name line before the value rows. Unlike the netCDF converter, each depth
     * keeps its own row and column counts in ndelta and jphs.
     */
    void readTable(String fname){
        try{
            BufferedReader ds = new BufferedReader(new FileReader(fname));
            String LineStr;
            StringTokenizer st;
            
            //读文件头
            LineStr= ds.readLine();
            st=new StringTokenizer(LineStr);
            ttDepthSum = Integer.parseInt(st.nextToken());
            LineStr= ds.readLine();
            st=new StringTokenizer(LineStr);
            ttTableRowSum = Integer.parseInt(st.nextToken());
            LineStr= ds.readLine();
            st=new StringTokenizer(LineStr);
            ttTableColumSum = Integer.parseInt(st.nextToken());
            
            //创建存放走时的三维数组
            ttTable = new double[ttDepthSum][ttTableRowSum][ttTableColumSum];
            depth=new double[ttDepthSum];
            phaseName=new String[ttDepthSum][ttTableColumSum];
            jphs=new int[ttDepthSum]; //each depth has a jphs
            ndelta=new int[ttDepthSum]; 
            
            //为走时数组赋初值为-1
            for (int i=0;i<ttDepthSum;i++){
                for (int j=0;j<ttTableRowSum;j++){
                    for (int k=0;k<ttTableColumSum;k++) ttTable[i][j][k]=-1.0;
                }
            }

            //读走时表文件中的走时
            for (int i=0;i<ttDepthSum; i++){
                                    
                LineStr= ds.readLine();
                if(logger.isDebugEnabled())
                logger.debug(new StringBuilder("reading line: ").append(LineStr).toString());
                st=new StringTokenizer(LineStr);
                int row=Integer.parseInt(st.nextToken());
                ndelta[i]=row;
                
                LineStr= ds.readLine();
                st=new StringTokenizer(LineStr);
                int colume= Integer.parseInt(st.nextToken());
                jphs[i]=colume;
                
                LineStr= ds.readLine();
                st=new StringTokenizer(LineStr);    
                depth[i]=Double.valueOf(st.nextToken()); //读取相位所对应的深度
                
                LineStr= ds.readLine();
                st=new StringTokenizer(LineStr);
                if(logger.isDebugEnabled())
                logger.debug(new StringBuilder("reading phase name: ").append(LineStr).toString());
                for (int k=0; k< colume; k++){  
                    phaseName[i][k] = st.nextToken();
                }

                //读相位走时表
                for (int j=0; j<row; j++){      
                    LineStr= ds.readLine();
                    st=new StringTokenizer(LineStr);                        
                    for (int k=0; k< colume; k++) {
                        // idx searches this depth's own names, so with unique names n equals k; a
                        // repeated name maps to its first position.
                        int n = idx(i,k);        // phase name -> index
                        if(n!=k)
                        System.out.printf("depth=%f, phase=%s, %d->%d\n",depth[i], phaseName[i][k],k,n);
                        ttTable[i][j][n]=Double.valueOf(st.nextToken());
                    }
                }
            }
            
            ds.close();
            
        }catch(IOException e){
            logger.fatal(e.getMessage(), e);
        }
    }
    
    private int idx(int i, int k){
        String pn = phaseName[i][k];
        for(int n=0;n<phaseName[i].length;n++)
            if(pn.equals(phaseName[i][n])) return n;
        return -1;
    }
    
    //给一个震中距，用线形插值给出对应的走时
    private double gettt(int idep, int jphs, int ndel){
        //column of phase
        double ddelta=0.01;
        double delta=ndel*ddelta;      //delta = 0.01 * ndel
        int nmax=ndelta[idep];         //该深度的行数
        // Outside the first and last tabulated distance the result is -1, the same marker used for
        // missing cells.
        if( (delta<ttTable[idep][0][0])||(delta>ttTable[idep][nmax-1][0]))   return -1.0;
    //find the first column position
        int nf=-1;
        // Finds the row pair with d[n] <= delta < d[n+1]. Because the upper bound is strict, a
        // delta exactly equal to the last distance finds no pair and returns -1.
        for(int n=0;n<nmax-1;n++)
            if( (ttTable[idep][n][0]<=delta)&&(delta<ttTable[idep][n+1][0]) ) {
                nf=n;
                break;
            };
        if(nf==-1)  return -1.0;
        // If either neighbouring time is missing (negative), the interpolated value is -1 as well.
        if( (ttTable[idep][nf][jphs]<0) || (ttTable[idep][nf+1][jphs]<0)) return -1.0;
//interperlation
        double x0=ttTable[idep][nf][0], x1=ttTable[idep][nf+1][0], y0=ttTable[idep][nf][jphs], y1=ttTable[idep][nf+1][jphs];
        double x=delta;
        // Example: delta 1.5 between rows at 1.0 (20 s) and 2.0 (30 s) gives 20 + (10/1.0) × 0.5 =
        // 25.
        double y=y0+(y1-y0)/(x1-x0)*(x-x0);
        return y;
    }

    //write to normalized file
    void writeNormalize(String normFile) throws IOException{
        int nRow=900;   //max 900 rows for one depth
        double ddelta=0.01; //start from 0 and increase 0.01 every row
        // Maps output column j to an input column. Index 0 stays 0, so the first output column is
        // distance, and positions 6 to 10 reorder the later input columns; for example, output
        // column 6 takes input column 10.
        int[] order=new int[11];
        order[1]=1; order[2]=2; order[3]=3; order[4]=4; order[5]=5;
        order[6]=10; order[7]=8; order[8]=9; order[9]=6; order[10]=7;
        int[] phaseOrder=order;
        PrintWriter pw = new PrintWriter(new FileWriter(normFile));
        // Each header line starts with the number and ends with a label, because the reader parses
        // only the first token.
        pw.printf("%d depth_count\n",ttDepthSum);
        pw.printf("%d max_row_in_one_depth\n",nRow);
        pw.printf("%d max_colume\n",ttTableColumSum);
        for (int i=0; i<ttDepthSum;i++){
            pw.printf("%d row_in_one_depth\n",nRow);
            pw.printf("%d colume\n",jphs[i]);
            pw.printf("%.1f Depth\n",depth[i]);
            // Names are written in output order, so the name line matches the reordered value
            // columns below it.
            for(int j=0;j<jphs[i];j++) pw.printf("%8s  ",phaseName[i][phaseOrder[j]]);
            pw.println();
            for(int n=0;n<nRow;n++){    //1st is distance
                pw.printf("%8.4f  ",n*ddelta);
                for (int j=1; j<jphs[i]; j++){
                    // gettt takes the grid index n, not the distance, and converts it with the
                    // same 0.01 step.
                    pw.printf("%8.4f  ", gettt(i, phaseOrder[j], n))  ;
                }
                pw.println();
            }
        }
        pw.close();        
    }

    public static void main(String[] args) throws Exception {
        OldTableNormalize ttt3d = new OldTableNormalize();
        ttt3d.readTable("/home/someuser/shaanChina.tab");
        ttt3d.writeNormalize("/tmp/my.tab");
    }
}
