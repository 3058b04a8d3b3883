/*
 * Packs one or more DataFrame sample blocks into one byte frame. The frame holds a fixed four-byte
 * head, a little-endian header taken from the first block, an 8-bit header checksum, every sample
 * as a 24-bit value, and a 16-bit trailer checksum. The trailer sum also covers the header
 * checksum byte, so the header has to be finished before the samples and trailer are added. main
 * builds a test frame and checks that its trailer sum comes to zero.
 */
package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.io.LittleEndianInputStream;
import cn.org.ralrivel.io.LittleEndianOutputStream;
import cn.org.ralrivel.liss.port.DataFrame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;

public class EDAS3DataFrame
	extends DataFrame
{
	static Logger logger = Logger.getLogger(EDAS3DataFrame.class);

	public static final int CMD_DATA_FLAG_24_COMPRESS = 0x55CC;
	public static final int CMD_DATA_FLAG_24_3_SR_01 = 0x55BB;
	public static final int CMD_DATA_FLAG_24_3_SR_50 = 0x55AA;
	public static final int CMD_DATA_FLAG_16_3_SR_50 = 0x5555;
	public static final int[] frameHead = new int[]
	{ 0xBF, 0x13, 0x97, 0x74 };

	/**
	 * Needs at least one element, and the site ID, time and flag come from dfs[0] only. With N
	 * samples in total, length = 8 + 3N and the result is 18 + 3N bytes. For example, three blocks
	 * of 50 samples give length 458 and a 468-byte array.
	 */
	public static byte[] buildRawEDAS3DataFrame(DataFrame[] dfs)
		throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream(512);
		LittleEndianOutputStream los = new LittleEndianOutputStream(bos);

		for (int i = 0; i < frameHead.length; i++)
		{
			los.write(frameHead[i]);
		}
		los.writeShort(dfs[0].siteID);
		los.writeShort(CMD_DATA_FLAG_24_3_SR_50);

		int length = 0 + 4 + 4;

		for (int i = 0; i < dfs.length; i++)
		{
			length += dfs[i].data.length * 3;
		}
		los.writeShort(length);
		los.writeInt((int) dfs[0].time);
		los.write(dfs[0].flag);
		los.close();
		bos.close();

		byte[] header = bos.toByteArray();

		{
			ByteArrayInputStream bIn = new ByteArrayInputStream(header, frameHead.length, header.length
				- frameHead.length);

			int clen = bIn.available();
			int localSum = 0;

			try
			{
				for (int i = 0; i < clen; i++)
				{
					localSum += bIn.read();
				}
				bIn.close();
			}
			catch (IOException ex)
			{
				logger.warn(ex.getMessage(), ex);
			}

			// Negated so that the 11 header bytes after the head plus this byte sum to 0 modulo
			// 256.
			localSum = (-localSum & 0xFF);

			bos = new ByteArrayOutputStream(512);
			los = new LittleEndianOutputStream(bos);

			los.writeBytes(header, header.length);
			los.write(localSum);

			for (int i = 0; i < dfs.length; i++)
			{
				for (int j = 0; j < dfs[i].data.length; j++)
				{
					los.writeInt24(dfs[i].data[j]);
				}
			}

			los.close();
			bos.close();
		}
		byte[] b_data = bos.toByteArray();
		LittleEndianInputStream leIn = new LittleEndianInputStream(new ByteArrayInputStream(b_data, frameHead.length,
			b_data.length - frameHead.length));
		// Pairs are read little-endian, and an odd trailing byte is left out of the sum.
		int size = leIn.available() / 2;
		int sum = 0;

		for (int i = 0; i < size; i++)
		{
			sum += leIn.readUnsignedShort();
		}
		leIn.close();
		// Stored low byte first below, so re-summing every short after the head, checksum
		// included, gives 0 modulo 0x10000, which is what main checks.
		sum = (-sum & 0xFFFF);
		byte[] b_df = new byte[frameHead.length + 6 + length];

		System.arraycopy(b_data, 0, b_df, 0, b_data.length);
		b_df[b_data.length + 0] = (byte) ((sum) & 0xFF);
		b_df[b_data.length + 1] = (byte) ((sum >> 8) & 0xFF);

		return b_df;
	}

	public static void main(String[] args)
	{

		EDAS3DataFrame[] edfs = new EDAS3DataFrame[3];

		for (int i = 0; i < 3; i++)
		{
			edfs[i] = new EDAS3DataFrame();
			edfs[i].siteID = 1;
			edfs[i].flag = 0;
			edfs[i].time = new Date().getTime() / 1000;

			edfs[i].data = new int[50];
			for (int j = 0; j < 50; j++)
			{
				edfs[i].data[j] = -25 + j;
			}
		}
		try
		{
			byte[] buf = buildRawEDAS3DataFrame(edfs);

			LittleEndianInputStream leIn = new LittleEndianInputStream(new ByteArrayInputStream(buf, 4, buf.length - 4));
			int size = leIn.available() / 2;
			int sum = 0;

			for (int i = 0; i < size; i++)
			{
				sum += leIn.readUnsignedShort();
			}
			leIn.close();
			if ((sum & 0xFFFF) == 0)
			{
				System.err.println("check ok");
			}
			FileOutputStream fos = new FileOutputStream("/tmp/edas.tmp");
			fos.write(buf);
			fos.close();
		}
		catch (IOException ex)
		{
			logger.warn(ex.getMessage(), ex);
		}
	}
}
