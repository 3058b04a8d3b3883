/*
 * Converts LocSAT travel-time tables into NetCDF and reads such NetCDF files back. writeNetCDF
 * builds a new file and writeNetCDF0 rewrites an existing one. Both first pre-fill Java arrays
 * with -2 and pass them to LocSAT.rdtttab. They then copy each array into the NetCDF variable of
 * the same name: phase, ntbz, ntbd, tbz, tbd and tbtt. readTTT reverses the path, sizing Java
 * arrays from the file's dimensions, and test only dumps a section of a different variable. The
 * main methods wire these steps together with fixed tables, phase lists and sizes.
 */
package cn.org.ralrivel.seis.convert;

import cn.org.ralrivel.seis.location.locsat.LocSAT;

import java.io.PrintWriter;

import org.apache.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.ArrayChar;
import ucar.ma2.DataType;
import ucar.ma2.Index;
import ucar.nc2.Dimension;
import ucar.nc2.NCdumpW;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.Variable;

public class Locsat2NetCDF {
    /**
     * Shared by test and readTTT, which log read, open and close failures as warnings instead of
     * rethrowing them.
     */
    static Logger logger = Logger.getLogger(Locsat2NetCDF.class);
    
    /**
     * Private so the class is never instantiated; all of its work is done through static methods.
     */
    private Locsat2NetCDF() {
    }

    /**
     * Reads LocSAT travel time tables and writes them to a new NetCDF file.
     * 
     * @param prefix
     * @param phs
     * @param nphs
     * @param maxtbd
     * @param maxtbz
     * @param ncFilename
     * @throws Exception
     */
    public static void writeNetCDF( String prefix, String[] phs, int nphs,int maxtbd,int maxtbz,String ncFilename) throws Exception{
        // Arrays are sized from the caller's bounds, so nphs must not exceed phs.length or the
        // phase loop below will index past the array.
        int[] ntbd=new int[nphs];
        int[] ntbz=new int[nphs];
        float[][] tbz=new float[nphs][maxtbz];
        float[][] tbd=new float[nphs][maxtbd];
        float[][][] tbtt=new float[nphs][maxtbz][maxtbd];

        
        // The -2 pre-fill equals the _FillValue declared below, so any entry that rdtttab leaves
        // untouched is stored as a fill value rather than a real time or distance.
        for( int i=0;i<ntbd.length;i++)
            ntbd[i]=-2;
        for( int i=0;i<ntbz.length;i++)
            ntbz[i]=-2;
        for( int i=0;i<nphs;i++)
            for(int j=0;j<maxtbz;j++)
                tbz[i][j]=-2;
        for( int i=0;i<nphs;i++)
            for(int j=0;j<maxtbd;j++)
                tbd[i][j]=-2;
        for( int i=0;i<nphs;i++)
            for(int j=0;j<maxtbz;j++)
                for(int k=0;k<maxtbd;k++)
                    tbtt[i][j][k]=-2;
        
        // rdtttab receives the pre-filled arrays and the same bounds, and the NetCDF file is only
        // created after it returns.
        LocSAT.rdtttab(prefix, phs, nphs, maxtbd, maxtbz, ntbd, ntbz, tbd, tbz, tbtt);
        
        
        // The file is created with fill enabled and stays in define mode, so every dimension,
        // variable and attribute must be declared before create().
        NetcdfFileWriteable ncfile = NetcdfFileWriteable.createNew( ncFilename, true);
        Dimension nphsDim = ncfile.addDimension("nphs", nphs);
        Dimension maxtbzDim = ncfile.addDimension("maxtbz", maxtbz);
        Dimension maxtbdDim = ncfile.addDimension("maxtbd", maxtbd);
        // Each phase name gets a row of 8 characters in the char variable "phase".
        Dimension maxPhaseLengthDim = ncfile.addDimension("maxPhaseLength", 8);
        ncfile.addVariable("phase", DataType.CHAR, new Dimension[] {nphsDim,maxPhaseLengthDim});
        ncfile.addVariable("ntbz", DataType.INT, new Dimension[] {nphsDim});
        ncfile.addVariable("ntbd", DataType.INT, new Dimension[] {nphsDim});
        ncfile.addVariable("tbz", DataType.FLOAT, new Dimension[] {nphsDim,maxtbzDim });
        ncfile.addVariable("tbd", DataType.FLOAT, new Dimension[] {nphsDim,maxtbdDim });
        // The dimension order (phase, depth row, distance column) matches the Java indexing
        // tbtt[i][j][k], so the copy loop below can use the same indices on both sides.
        ncfile.addVariable("tbtt",DataType.FLOAT, new Dimension[] {nphsDim, maxtbzDim ,maxtbdDim });


        // Two markers are declared: -2 for entries never written and -1 as the missing_value, so
        // readers can tell the two cases apart.
        ncfile.addVariableAttribute("tbz", "_FillValue", -2);
        ncfile.addVariableAttribute("tbz", "missing_value", -1);
        ncfile.addVariableAttribute("tbd", "_FillValue", -2);
        ncfile.addVariableAttribute("tbd", "missing_value", -1);
        ncfile.addVariableAttribute("tbtt", "_FillValue", -2);
        ncfile.addVariableAttribute("tbtt", "missing_value", -1);

        // Switches the file from define mode to data mode; the write calls below are only valid
        // after this.
        ncfile.create();

        Variable v;
        int[] shape;
        Index ima;

        //write tbtt ----------
        v = ncfile.findVariable("tbtt");
        shape = v.getShape();
        // Reading the freshly created variable yields an Array of the full declared shape, which
        // is then reused as the write buffer.
        Array atbtt = v.read(":,:,:");
        ima = atbtt.getIndex();
        for( int i = 0; i < shape[0]; i++ ) {
          for( int j = 0; j < shape[1]; j++ ) {
            for( int k = 0; k < shape[2]; k++ ) {
              // Index.set returns the index itself, so it can be passed inline to setFloat.
              atbtt.setFloat( ima.set( i, j, k ), tbtt[i][j][k] );
            }
          }
        }
        // An all-zero origin writes the whole buffer starting at the first element of every
        // dimension.
        int[] origin = new int[3];  //0,0,0
        ncfile.write("tbtt", origin, atbtt);
        
        //write phases
        v = ncfile.findVariable("phase");
        ArrayChar acPh = (ArrayChar) v.read();
        ima = acPh.getIndex();
        for( int i = 0; i < nphs; i++ ) {
          // Fills row i of the char array with the phase name.
          acPh.setString( i, phs[i] ) ;
        }
        ncfile.write("phase", acPh);

        //write ntbd ---------
        v = ncfile.findVariable("ntbd");
        Array antbd= v.read();
        ima =  antbd.getIndex();
        shape=v.getShape();
        for( int i = 0; i < shape[0]; i++ ) {
            antbd.setInt( ima.set(i), ntbd[i] );
          }
        // new int[1] is origin {0}, which writes the whole one-dimensional variable.
        ncfile.write("ntbd", new int[1], antbd);
        
        //write ntbz
        v = ncfile.findVariable("ntbz");
        Array antbz= v.read();
        ima =  antbz.getIndex();
        shape=v.getShape();
        for( int i = 0; i < shape[0]; i++ ) {
            antbz.setInt( ima.set(i), ntbz[i] );
          }
        ncfile.write("ntbz", new int[1], antbz);

        
        //write tbd
        v = ncfile.findVariable("tbd");
        Array atbd = v.read();
        ima = atbd.getIndex();
        shape = v.getShape();
        for( int i = 0; i < shape[0]; i++ ) {
          for( int j = 0; j < shape[1]; j++ ) {
              atbd.setFloat( ima.set( i, j), tbd[i][j] );
          }
        }
        // new int[2] is origin {0,0}, so the whole phase by distance grid is written in one call.
        ncfile.write("tbd", new int[2], atbd);

        
        //write tbz 
        v = ncfile.findVariable("tbz");
        Array atbz = v.read();
        ima = atbz.getIndex();
        shape=v.getShape();
        for( int i = 0; i < shape[0]; i++ ) {
            for( int j = 0; j < shape[1]; j++ ) {
                atbz.setFloat( ima.set( i,j ), tbz[i][j] );
            }
        }
        ncfile.write("tbz", new int[2], atbz);
        
        // Closing is what flushes the written data; without it the file may be incomplete.
        ncfile.close();
    }


    /**
     * Rewrites the table variables of an existing NetCDF file from a fixed table prefix and phase
     * list. Table sizes come from the file's tbtt shape rather than from parameters, so the file
     * must already contain variables named tbtt, phase, ntbd, ntbz, tbd and tbz.
     */
    public static void writeNetCDF0(String ncFile ) throws Exception{
        String prefix="/home/user/try/locsat/tables/iasp91";
        String[] phs={"LQ","LR","Lg","P","PKP","PP","PcP","Pg","Pn","Rg","S","SKS","SS","ScS","Sn","Sg","pP","sP","Pb","Sb" };
        int nphs=phs.length;

        boolean fill=true;
        // Opens the file for writing instead of creating it, so the dimensions and variables
        // already in it are reused unchanged.
        NetcdfFileWriteable ncfile = NetcdfFileWriteable.openExisting(ncFile, fill);

        Variable v = ncfile.findVariable("tbtt");

        int[] shape = v.getShape();
        int[] ntbd=new int[nphs];
        int[] ntbz=new int[nphs];


        // tbtt is laid out as [phase, depth row, distance column], so shape[1] gives the depth
        // bound and shape[2] the distance bound.
        int maxtbz=shape[1];

        int maxtbd=shape[2];

        float[][] tbz=new float[nphs][maxtbz];
        float[][] tbd=new float[nphs][maxtbd];
        float[][][] tbtt=new float[nphs][maxtbz][maxtbd];


        for( int i=0;i<ntbd.length;i++)
            ntbd[i]=-2;
        for( int i=0;i<ntbz.length;i++)
            ntbz[i]=-2;
        for( int i=0;i<nphs;i++)
            for(int j=0;j<maxtbz;j++)
                tbz[i][j]=-2;
        for( int i=0;i<nphs;i++)
            for(int j=0;j<maxtbd;j++)
                tbd[i][j]=-2;
        for( int i=0;i<nphs ;i++)
            for(int j=0;j<maxtbz;j++)
                for(int k=0;k<maxtbd;k++)
                    tbtt[i][j][k]=-2;

        // The phase count passed here is phs.length, which is the same value as nphs.
        LocSAT.rdtttab(prefix, phs, phs.length, maxtbd, maxtbz, ntbd, ntbz, tbd, tbz, tbtt);


        Index ima;

        //----------
        Array atbtt = v.read(":,:,:");

        ima = atbtt.getIndex();
        for( int i = 0; i < shape[0]; i++ ) {
          for( int j = 0; j < shape[1]; j++ ) {
            for( int k = 0; k < shape[2]; k++ ) {
              atbtt.setFloat( ima.set( i, j, k ), tbtt[i][j][k] );
            }
          }
        }
        int[] origin = new int[3];  //0,0,0
        // Same whole-array write as in writeNetCDF, but into the existing variable.
        ncfile.write("tbtt", origin, atbtt);
        
        //--------- phases
        v = ncfile.findVariable("phase");
        ArrayChar acPh = (ArrayChar) v.read();
        ima = acPh.getIndex();
        for( int i = 0; i < nphs; i++ ) {
          acPh.setString( i, phs[i] ) ;
        }
        //---- write
        ncfile.write("phase", acPh);



        //write ntbd
        v = ncfile.findVariable("ntbd");
        Array antbd= v.read();
        ima =  antbd.getIndex();
        shape=v.getShape();
        for( int i = 0; i < shape[0]; i++ ) {
            antbd.setInt( ima.set(i), ntbd[i] );
          }
        ncfile.write("ntbd", new int[1], antbd);




        
        //write ntbz
        v = ncfile.findVariable("ntbz");
        Array antbz= v.read();
        ima =  antbz.getIndex();
        shape=v.getShape();
        for( int i = 0; i < shape[0]; i++ ) {
            antbz.setInt( ima.set(i), ntbz[i] );
          }
        ncfile.write("ntbz", new int[1], antbz);





        
        //write tbd
        v = ncfile.findVariable("tbd");
        Array atbd = v.read();
        ima = atbd.getIndex();
        shape = v.getShape();
        for( int i = 0; i < shape[0]; i++ ) {
          for( int j = 0; j < shape[1]; j++ ) {
              atbd.setFloat( ima.set( i, j), tbd[i][j] );
          }
        }

        ncfile.write("tbd", new int[2], atbd);


        //write tbz
        v = ncfile.findVariable("tbz");
        Array atbz = v.read();
        ima = atbz.getIndex();
        shape=v.getShape();
        for( int i = 0; i < shape[0]; i++ ) {
            for( int j = 0; j < shape[1]; j++ ) {
                atbz.setFloat( ima.set( i,j ), tbz[i][j] );
            }
        }

        ncfile.write("tbz", new int[2], atbz);





        ncfile.close();
    }


    /**
     * Opens a NetCDF file and prints a section of its five-dimensional variable "ttt". It returns
     * quietly if the variable is absent and logs I/O and range errors instead of throwing.
     */
    public static void test(){
        String filename="/home/samba/north_china_3d_ttt_200812.nc"   ;
        NetcdfFile ncfile = null;
        try {
          ncfile = NetcdfFile.open(filename);
          // read a variable from the netcdf file
          String varName = "ttt";
          Variable v = ncfile.findVariable(varName);
          if (null == v)
            return;

          try {
                // specify a range
                String sectionSpec = "0:2:1, 0:1:1, :, :, :";
                Array data = v.read(sectionSpec);
            NCdumpW.printArray(data,varName, new PrintWriter(System.out),null);
                
                // or specify an Origin and a Shape
                int[] origin = new int[] {2,0,0,0,0};
                int[] size = new int[] {1,1,1,13,46};
                Array data3D = v.read(origin, size);
                // reduce drops the dimensions of length 1, which would leave the 13 by 46 shape.
                data3D.reduce();
            }catch (java.io.IOException ioe) {
              logger.warn("trying to read "+varName,ioe);

            }catch (ucar.ma2.InvalidRangeException e) {
              logger.warn("invalid Range for "+varName,e);
            }
        }catch (java.io.IOException ioe) {
                logger.warn("trying to open "+filename, ioe);

        }finally {
            // The null check covers the case where open itself failed, so close is only attempted
            // on a file that was opened.
            if (null != ncfile) try {
              ncfile.close();
            }
            catch (java.io.IOException ioe) {
              logger.warn("trying to close "+filename, ioe);
            }
          }
    }

    /**
     * Reads a file laid out by writeNetCDF back into local Java arrays. Each array is sized from
     * the file's dimension lengths, so no bounds need to be passed in.
     */
    public static void readTTT() {
        String filename = "/home/samba/iasp91.nc";
        NetcdfFile ncfile = null;
        try {
          ncfile = NetcdfFile.open(filename);
          // dimensions: nphs, maxtbz, maxtbd, maxPhaseLength
          // variables: phase, ntbz, ntbd, tbz, tbd, tbtt
          int nphs = ncfile.findDimension("nphs").getLength();
          int maxtbz = ncfile.findDimension("maxtbz").getLength();
          int maxtbd = ncfile.findDimension("maxtbd").getLength();

          String[] phase = new String[nphs];
          Variable v_phase = ncfile.findVariable("phase");
          ArrayChar a_phase = (ArrayChar) v_phase.read();
          for (int i = 0; i < nphs; i++) {
            // getString(i) returns row i of the char matrix, which is the phase name stored at
            // index i.
            phase[i] = a_phase.getString(i);
          }
          int[] ntbz = new int[nphs];
          Variable v_ntbz = ncfile.findVariable("ntbz");
          Array a_ntbz = v_ntbz.read();
          for (int i = 0; i < nphs; i++) {
            ntbz[i] = a_ntbz.getInt(i);
          }

          int[] ntbd = new int[nphs];
          Variable v_ntbd = ncfile.findVariable("ntbd");
          Array a_ntbd = v_ntbd.read();
          for (int i = 0; i < nphs; i++) {
            ntbd[i] = a_ntbd.getInt(i);
          }

          float[][] tbz = new float[nphs][maxtbz];
          Variable v_tbz = ncfile.findVariable("tbz");
          Array a_tbz = v_tbz.read();
          Index ima_tbz = a_tbz.getIndex();
          for (int i = 0; i < nphs; i++) {
            for (int j = 0; j < maxtbz; j++) {
              // The indices follow the file's [phase, depth row] layout, the reverse of the copy
              // done in writeNetCDF.
              tbz[i][j] = a_tbz.getFloat(ima_tbz.set(i, j));
            }
          }

          float[][] tbd = new float[nphs][maxtbd];
          Variable v_tbd = ncfile.findVariable("tbd");
          Array a_tbd = v_tbd.read();
          Index ima_tbd = a_tbd.getIndex();
          for (int i = 0; i < nphs; i++) {
            for (int j = 0; j < maxtbd; j++) {
              tbd[i][j] = a_tbd.getFloat(ima_tbd.set(i, j));
            }
          }

          float[][][] tbtt = new float[nphs][maxtbz][maxtbd];
          Variable v_tbtt = ncfile.findVariable("tbtt");
          Array a_tbtt = v_tbtt.read();
          Index ima_tbtt = a_tbtt.getIndex();
          for (int i = 0; i < nphs; i++) {
            for (int j = 0; j < maxtbz; j++) {
              for (int k = 0; k < maxtbd; k++) {
                // Uses the same [phase, depth row, distance column] order as the write, so
                // tbtt[i][j][k] returns to the same position.
                tbtt[i][j][k] = a_tbtt.getFloat(ima_tbtt.set(i, j, k));
              }
            }
          }
          System.out.println("finished reading iaspi91.nc");
        } catch (java.io.IOException ioe) {
          logger.warn("trying to open " + filename, ioe);
        } finally {
          if (null != ncfile) {
            try {
              ncfile.close();
            } catch (java.io.IOException ioe) {
              logger.warn("trying to close " + filename, ioe);
            }
          }
        }
    }
    
    /**
     * Rewrites the existing file first and then reads it back, so readTTT sees the values that
     * writeNetCDF0 has just written.
     */
    public static void main0(String[] args)throws Exception{
        String ncFile="/home/samba/iasp91.nc";
        writeNetCDF0(ncFile);
        readTTT();
    }
    
    public static void main(String[] args)throws Exception{
        String prefix="/tmp/shaanChina/shaanChina";

        String[] phs={"Pn","Pg","Pb","PmP","PbP","Sn","Sg","Sb","SmS","SbS"};

        int nphs=phs.length;
        // With 10 phases, 6 depth rows and 900 distance columns, tbtt holds 10*6*900 = 54000
        // floats.
        int maxtbd    =900;
        int maxtbz    =6;
        String ncFilename="/tmp/shaanChina_new.nc";
        // Creates a new file; writeNetCDF passes true to createNew, so an existing file at this
        // path is replaced.
        writeNetCDF(prefix, phs, nphs, maxtbd, maxtbz, ncFilename);
    }

}
