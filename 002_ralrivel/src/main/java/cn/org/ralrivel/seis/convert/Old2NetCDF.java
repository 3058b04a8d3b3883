/*
 * Loads a normalized travel-time text table into memory and rewrites it as a netCDF file.
 * readTable must run first: it fills the shared fields (depths, phase names, per-column row counts
 * and the depth × row × column time cube), and writeNetCDF reads only those fields. As columns are
 * read they are realigned to the first depth's phase order, so column 0 is distance and column n
 * is the same phase at every depth. main chains the two calls and reads the path that
 * OldTableNormalize.main writes.
 */
package cn.org.ralrivel.seis.convert;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import ucar.ma2.ArrayChar;
import ucar.ma2.ArrayFloat;
import ucar.ma2.ArrayInt;
import ucar.ma2.DataType;
import ucar.ma2.Index;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

public class Old2NetCDF {
    static Logger logger = Logger.getLogger(Old2NetCDF.class);  
    int ttTableColumSum     ;   //列数，各列为各种相位的走时，第一列为震中距
    int ttTableRowSum         ;   //行数，为各震中距
    int ttDepthSum        ;   //表深度数

    /**
     * Indexed by column. Each depth block overwrites the entries for its own columns, so after
     * reading this holds the row count of the last depth that has that column.
     */
    int[] ndelta        ;   //各列震中距的行数
    double[][][] ttTable;    //震中距表和旅行时表
    /**
     * Source depth of each depth block, in file order; writeNetCDF also uses it as the depth axis.
     */
    double[] depth;
    /**
     * Phase names per depth. Row 0 sets the column order that every later depth is mapped onto.
     */
    String[][] phaseName=null;

    
    /**
     * Expects three header lines (depth count, maximum rows, maximum columns). Each depth then has
     * a row count, a column count, the depth value, a line of phase names and that many rows of
     * values. Only the first token of each count line is parsed, so trailing labels are ignored.
     * An IOException is logged and leaves the fields partly filled.
     */
    void readTable(String fname){
        try{
            BufferedReader ds = new BufferedReader(new FileReader(fname));
            String lineStr;
            StringTokenizer st;
            
            //读文件头
            lineStr= ds.readLine();
            st=new StringTokenizer(lineStr);
            ttDepthSum = Integer.parseInt(st.nextToken());
            lineStr= ds.readLine();
            st=new StringTokenizer(lineStr);
            ttTableRowSum = Integer.parseInt(st.nextToken());
            lineStr= ds.readLine();
            st=new StringTokenizer(lineStr);
            ttTableColumSum = Integer.parseInt(st.nextToken());
            
            //创建存放走时的三维数组
            ttTable = new double[ttDepthSum][ttTableRowSum][ttTableColumSum];
            depth=new double[ttDepthSum];
            phaseName=new String[ttDepthSum][ttTableColumSum];

            ndelta=new int[ttTableColumSum]; 
            
            //为走时数组赋初值为-1
            for (int i=0;i<ttDepthSum;i++){
                for (int j=0;j<ttTableRowSum;j++){
                    // -1 marks cells the file never supplies, such as rows beyond a shorter
                    // depth's row count; writeNetCDF copies these values through unchanged.
                    for (int k=0;k<ttTableColumSum;k++) ttTable[i][j][k]=-1.0;
                }
            }

            //读走时表文件中的走时
            for (int i=0;i<ttDepthSum; i++){
                                    
                lineStr= ds.readLine();
                if(logger.isDebugEnabled()){
                    logger.debug(new StringBuilder("reading line: ").append(lineStr).toString());
                }
                st=new StringTokenizer(lineStr);
                int row=Integer.parseInt(st.nextToken());
                
                lineStr= ds.readLine();
                st=new StringTokenizer(lineStr);
                int colume= Integer.parseInt(st.nextToken());
                
                lineStr= ds.readLine();
                st=new StringTokenizer(lineStr);    
                depth[i]=Double.valueOf(st.nextToken()); //读取相位所对应的深度
                
                lineStr= ds.readLine();
                st=new StringTokenizer(lineStr);
                if(logger.isDebugEnabled())
                    logger.debug(new StringBuilder("reading phase name: ").append(lineStr).toString());
                // The names must be read before the value rows, because idx places each value
                // column by its name.
                for (int k=0; k< colume; k++){  
                    phaseName[i][k] = st.nextToken();
                    ndelta[k]=row;
                }

                //读相位走时表
                for (int j=0; j<row; j++){      
                    lineStr= ds.readLine();
                    st=new StringTokenizer(lineStr);                        
                    for (int k=0; k< colume; k++) {
                        // Looks the name up in depth 0, so a depth that lists phases in another
                        // order is stored in depth 0's order. For example, a name at position 3
                        // here that sits at position 5 in depth 0 lands in column 5.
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
    /**
     * Returns the first position in depth 0's name row that equals this depth's name at column k,
     * or -1 when depth 0 has no such name.
     */
    private int idx(int i, int k){
        String pn = phaseName[i][k];
        for(int n=0;n<phaseName[0].length;n++)
            if(pn.equals(phaseName[0][n])) return n;
        return -1;
    }
    
    /**
     * Builds one netCDF file holding the phase names, per-phase depth and distance axes with their
     * valid lengths, and a phase × depth × distance travel-time cube. Requires readTable to have
     * run.
     */
    public void writeNetCDF(String ncFile) throws Exception{
        int nphs = phaseName[0].length-1; //the first column is Distance
        
        String[] phs=new String[nphs];
        for(int i=0;i<nphs;i++) phs[i]=phaseName[0][i+1];

        //不规则矩阵长度
        int[] ntbd=new int[nphs];      //走时表每一行的准确长度
        int[] ntbz=new int[nphs];      //震源深度维的准确长度
        // Every phase gets the full depth count and the full maximum row count, so the ragged axes
        // are stored padded to these sizes.
        int maxtbz=depth.length, maxtbd=ttTableRowSum;  //最大的长度
        //fill ntbd and ntbz with illegal values
        for (int i=0; i<ntbd.length; i++ ) ntbd[i]=-2;
        for (int i=0; i<ntbz.length; i++ ) ntbz[i]=-2;
        //不规则矩阵值
        float[][] tbz=new float[nphs][maxtbz];      //for each phase, the depth array
        float[][] tbd=new float[nphs][maxtbd];      //for each phase, the distance/delta array
        float[][][]tbtt=new float[nphs][maxtbz][maxtbd];//for each phase, dist/depth
//fill vauels of illegal
        for(int i=0;i<nphs;i++)for(int j=0;j<maxtbz;j++) tbz[i][j]=-2.0f;
        for(int i=0;i<nphs;i++)for(int j=0;j<maxtbd;j++) tbd[i][j]=-2.0f;
        for(int i=0;i<nphs;i++)for(int j=0;j<maxtbz;j++)for(int k=0;k<maxtbd;k++) tbtt[i][j][k]=-2.0f;
        //从文本文件到NetCDF文件
        NetcdfFileWriteable ncfile = NetcdfFileWriteable.createNew(ncFile, false);
        Dimension nphsDim = ncfile.addDimension("nphs", nphs);
        Dimension maxtbzDim = ncfile.addDimension("maxtbz", maxtbz);
        Dimension maxtbdDim = ncfile.addDimension("maxtbd", maxtbd);
        // Phase names are stored as fixed-width character rows of length 8.
        Dimension maxPhaseLengthDim = ncfile.addDimension("maxPhaseLength", 8);
        ArrayList<Dimension> nphsDims=new ArrayList<Dimension>(); // 定义需要的变量
        nphsDims.add(nphsDim); nphsDims.add(maxPhaseLengthDim);
        ncfile.addVariable("phase", DataType.CHAR, nphsDims) ;
        ArrayList<Dimension> ntbzDims=new ArrayList<Dimension>(); // 定义需要的变量
        ntbzDims.add(nphsDim);
        ncfile.addVariable("ntbz", DataType.INT, ntbzDims) ;
        ArrayList<Dimension> ntbdDims=new ArrayList<Dimension>(); // 定义需要的变量
        ntbdDims.add(nphsDim);
        ncfile.addVariable("ntbd", DataType.INT, ntbdDims) ;
        ArrayList<Dimension> tbzDims=new ArrayList<Dimension>(); // 定义需要的变量
        tbzDims.add(nphsDim); tbzDims.add(maxtbzDim);
        ncfile.addVariable("tbz", DataType.FLOAT, tbzDims) ;
        ArrayList<Dimension> tbdDims=new ArrayList<Dimension>(); // 定义需要的变量
        tbdDims.add(nphsDim); tbdDims.add(maxtbdDim);
        ncfile.addVariable("tbd", DataType.FLOAT, tbdDims) ;
        ArrayList<Dimension> tbttDims=new ArrayList<Dimension>(); // 定义需要的变量
        tbttDims.add(nphsDim); tbttDims.add(maxtbzDim); tbttDims.add(maxtbdDim); 
        ncfile.addVariable("tbtt", DataType.FLOAT, tbttDims) ;
        ncfile.create();
        // 填入数据
        ArrayChar ac2 = new ArrayChar.D2(nphs, 8);
        for(int i=0;i<nphs;i++) ac2.setString(i, phs[i]);
        ncfile.write("phase", ac2);
        
        ArrayInt a_ntbz = new ArrayInt.D1(nphs);
        // Every phase shares all depths, so each phase's valid depth length is the total depth
        // count.
        for(int i=0;i<nphs;i++) a_ntbz.setInt(i, depth.length);
        ncfile.write("ntbz", a_ntbz);
        
        ArrayInt a_ntbd = new ArrayInt.D1(nphs);
        // The index is offset by one because column 0 is distance. For example, phase i=0 takes
        // the row count of file column 1.
        for(int i=0;i<nphs;i++) a_ntbd.setInt(i, ndelta[i+1]);
        ncfile.write("ntbd", a_ntbd);
        
        ArrayFloat a_tbz = new ArrayFloat.D2(nphs,maxtbz);
        Index ima = a_tbz.getIndex();
        // The same depth list is repeated for every phase.
        for(int i=0;i<nphs;i++)
            for(int j=0;j<maxtbz;j++)
                a_tbz.setFloat(ima.set(i,j),(float)depth[j]);
        ncfile.write("tbz",a_tbz);
        
        ArrayFloat a_tbd = new ArrayFloat.D2(nphs,maxtbd);
        ima = a_tbd.getIndex();
        // For every phase and every depth, the distance axis is column 0 of depth 0's rows.
        for(int i=0;i<nphs;i++)
            for(int j=0;j<maxtbd;j++)
                a_tbd.setFloat(ima.set(i,j),(float)ttTable[0][j][0]);
        ncfile.write("tbd",a_tbd);


        ArrayFloat a_tbtt = new ArrayFloat.D3(nphs, maxtbz, maxtbd);
        ima = a_tbtt.getIndex();
        // Transposes from the in-memory depth × row × column order to phase × depth × distance.
        // For example, phase i=2 at depth j and row k reads ttTable[j][k][3]. Cells the file never
        // filled stay -1.
        for(int i=0;i<nphs;i++)
            for(int j=0;j<maxtbz;j++)
                for(int k=0;k<maxtbd;k++)
                    a_tbtt.setFloat(ima.set(i,j,k), (float)ttTable[j][k][i+1]); // the first column is for distance
        ncfile.write("tbtt",a_tbtt);
        
        ncfile.close();
    }

    public static void main(String[] args) throws Exception {
        Old2NetCDF ttt3d = new Old2NetCDF();
        // The input is the normalized table that OldTableNormalize.main produces.
        ttt3d.readTable("/tmp/my.tab");
        ttt3d.writeNetCDF("/tmp/shaanChina.nc");
    }
}
