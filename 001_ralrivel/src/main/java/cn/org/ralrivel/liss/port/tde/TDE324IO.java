package cn.org.ralrivel.liss.port.tde;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * <p>Submit seismic data via TDE-324CI/Multi TDE-324CSH element.</p>
 */
public class TDE324IO {
	static Logger logger = Logger.getLogger(TDE324IO.class); 
	
	/**
	 * const welcome string for login
	 */
	private final String WELCOME = "Connect To TDE-324CI\0";
	
	/**
	 * exception raised on TDE-324CI protocol errors
	 */
	public static class TDE324IOException extends Exception {
		private static final long serialVersionUID = -2071476028888834216L;

		public TDE324IOException(){
			super();
		}	
		public TDE324IOException(String s){
			super(s);
		}
	}
	
	/**
	 * login to TDE-324CI
	 * @param password password of TDE-324CI
	 * @param is data inputStream from TDE-324CI
	 * @param os OutputStream to TDE-324CI
	 * @throws IOException
	 * @throws TDE324IOException
	 */
	public void login(String password, DataInputStream is, OutputStream os) throws IOException,TDE324IOException{
		// Handshake order: send the greeting and expect "DATA RECEIVE", then send the password and
		// expect "CONNECT OK!". Any other reply is thrown as a TDE324IOException carrying the
		// reply text.
		os.write(WELCOME.getBytes());
		if (logger.isDebugEnabled()){
			logger.debug("Send To TDE-324CI"+WELCOME);
		}
		
		String revStr = readACK(is);
		if(revStr.startsWith("DATA RECEIVE")){
			logger.info("Received:"+revStr);
		}else{
			throw new TDE324IOException(revStr);
		}
		
		os.write(password.getBytes());
		if(logger.isDebugEnabled()){
			logger.debug("Send PassWord To TDE-324CI");
		}
		
		revStr = readACK(is);
		if(revStr.startsWith("CONNECT OK!")){
			logger.info("login in TDE324CI");
		}else{
			throw new TDE324IOException(revStr);
		}
		
	}
	
	/**
	 * read TDE-324CI respond after login
	 * @param is  data inputStream from TDE-324CI
	 * @return 	respond String of TDE-324CI
	 * @throws IOException
	 */
	private static String readACK(DataInputStream is) throws IOException{
		// One read call returns whatever is available, up to 2048 bytes, and that chunk is taken
		// as the whole reply.
		byte[] buf = new byte[2048]; 
		int nbyte = is.read(buf);
		if(nbyte == -1){
			logger.warn("Reach EOF while reading data from TDE-324CI");
			throw new EOFException("Reach EOF while reading data from TDE-324CI");
		}
		String recStr = new String(buf,0,nbyte);
		if(logger.isDebugEnabled()){		
			logger.debug("Receive"+recStr+"from TDE-324CI");
		}
		return recStr;
		
		
	}
	/**
	 * get the one packet of Seismic Data from TDE-324CI and
	 * send ACK to TDE-324CI
	 * @param dataCt packet sequence number
	 * @param samples a array store seismic samples
	 * @param dis DataInputStream
	 * @param dos OutputStream
	 * @return STHEAD The header of TDE-324CI Seismic Data
	 * @throws IOException
	 * @throws TDE324IOException
	 */
	public TDEStreamData.STHEAD getSteim2packet(int dataCt,int[] samples,DataInputStream dis,OutputStream dos) throws IOException, TDE324IOException
	{
		int numSamples =0;
		int k=0;//for format output
		TDEStreamData.STHEAD header = new TDEStreamData.STHEAD();
		TDEStreamData tdeStream = new TDEStreamData();
		// The header is read before the data words, and dataCt is passed along with the output
		// stream for the acknowledgement.
		header = tdeStream.getSteim2header(dis,dos,dataCt);
		if(logger.isDebugEnabled()){
			header.decodeSteim2Header();
		}
		int[] steim2Data = tdeStream.getSteim2Data(dis);
		try{
			numSamples = tdeStream.decodeSteim2Data(steim2Data,samples);
		}catch(TDEStreamData.SteimException ex){
			throw new TDE324IOException(ex.getMessage());
		}
		if(logger.isDebugEnabled()){
			logger.debug("decode seismic samples number:"+numSamples);
			System.out.println();
			k=0;
			for(int i=0;i<numSamples;i++) {
				System.out.print(samples[i]+" ");
				k++;
				if(k==10) {
					System.out.println();
					k=0;
				}
			}
		}
		// A sample count mismatch is only logged; the header is still returned.
		if(numSamples != header.getSamplesNum()){
			logger.warn("header.getSamplesNum !=  "+"tdeStream.decodeSteim2Data numSamples");
		}
		return header;
		
	}

	/**
	 * obtain seismic data from TDE-324CI
	 * @param seismicData buffer receive seismic data
	 * @param dis DataInputStream
	 * @param dos OutputStream
	 * @return number of seismic samples received this time
	 * @throws IOException
	 * @throws TDE324IOException
	 */
	public int obtainSeismicData(int[] seismicData, DataInputStream dis,
			OutputStream dos) throws IOException, TDE324IOException {
		// With Integer.MAX_VALUE passes this loop ends in practice only through an exception. The
		// returned count is that of the last packet only.
		int n = Integer.MAX_VALUE;
		int dataCt = 0;
		int numSamples = 0;
		int k = 0;
		while (n-- > 0) {
			TDEStreamData.STHEAD header = new TDEStreamData.STHEAD();
			TDEStreamData tdeStream = new TDEStreamData();
			header = tdeStream.getSteim2header(dis, dos, dataCt);

			int[] steim2Data = tdeStream.getSteim2Data(dis);

			// When decoding fails, numSamples keeps the value from the previous packet.
			try {
				numSamples = tdeStream.decodeSteim2Data(steim2Data,
						seismicData);
			} catch (Exception ex) {
				// decode errors are ignored
			}
			if (logger.isDebugEnabled()) {
				header.decodeSteim2Header();
				logger.debug("decode seismic samples number:" + numSamples);
				System.out.println();
				k = 0;
				for (int i = 0; i < numSamples; i++) {
					System.out.print(seismicData[i] + " ");
					k++;
					if (k == 10) {
						System.out.println();
						k = 0;
					}
				}
			}
			// The next expected sequence number wraps at 32 bits. For example, 4294967295 + 1
			// masks to 0, and 2147483648 becomes -2147483648 after the int cast.
			dataCt = (int) ((header.dataCt.get() + 1L) & 0xffffffffL);
		}
		return numSamples;

	}
	
	public static void main(String[] args) throws IOException{
		String host = System.getProperty("TDE324IO.host", "192.168.168.148");
		int port = Integer.getInteger("TDE324IO.port", 9742);
		TDE324IO tde324io = new TDE324IO();
		PropertyConfigurator.configureAndWatch("log4j.properties");
		Socket socket = new Socket(host,port);
		logger.info("Connected"+host+":"+port);
		// Any read waiting longer than 180 s throws a SocketTimeoutException, which is an
		// IOException and ends main.
		socket.setSoTimeout(180000);
		DataInputStream dis = new DataInputStream(socket.getInputStream());
		OutputStream dos = socket.getOutputStream();
		int[] seismicData = new int[1000];
		try {
			tde324io.login("PASSWORD", dis,dos);
		} catch (TDE324IOException ex) {
			ex.printStackTrace();
			System.exit(-1);
		}
		try {
			tde324io.obtainSeismicData(seismicData,dis,dos);
		} catch (TDE324IOException ex) {
			ex.printStackTrace();
			System.exit(-1);
		}
		dis.close();
		dos.close();
		socket.close();	
	}

}
