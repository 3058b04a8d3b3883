/*
 * Writes catalogs as text, with their arrivals and amplitudes. The write overloads take catalogs
 * from a ReportService with a where text, from a list, from an EvtData with a SeedVolumeService,
 * or as one Catalog for a file or an open PrintWriter. exportCatalog, exportArrival and exportAmp
 * each write one part to a PrintWriter.
 */
package cn.org.ralrivel.seis;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.service.ReportService;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.seis.evtformat.EvtData;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Writes catalogs with their arrivals and amplitudes as text.
 */
public interface CatalogExporterInf {

	/**
	 * The where text goes with the ReportService that supplies the catalogs. All overloads pass
	 * I/O failures on as IOException.
	 */
	public void write(File cataFile, ReportService rs, String where) throws IOException;

	public void write(File cataFile, List<Catalog> cataList) throws IOException;

	public void write(EvtData evt, SeedVolumeService svs, File cataFile) throws IOException;

	public void write(File path, Catalog c) throws IOException;

	public void write(PrintWriter wr, Catalog c) throws IOException;

	public void exportCatalog(PrintWriter wr, Catalog c) throws IOException;

	public void exportArrival(PrintWriter wr, Catalog c) throws IOException;

	public void exportAmp(PrintWriter wr, Catalog c) throws IOException;

	public void setExportAmp(boolean exportAmp);

	public void setExportArrival(boolean exportArrival);
}
