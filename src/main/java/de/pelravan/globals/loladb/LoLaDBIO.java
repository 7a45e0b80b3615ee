/*
 * Keeps one ZIP archive per year and month in a folder, named "<year>-<month>.loladb". Each
 * archive holds meta.json, the meta info written with Gson, and data.bin, the raw database bytes.
 * save and load turn a LoLaDatabase into an archive and back, removeBefore deletes older archives,
 * and listArchives reports the year, month, size and modification time read from the files.
 * getFile and load take a zero-based month, while file names, removeBefore and listArchives use
 * months 1 to 12. Failures are printed instead of thrown: save returns normally, and load returns
 * null.
 */
package de.pelravan.globals.loladb;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 
 * this class is responsible for creating/handling the path structure for lola databases.
 */
public class LoLaDBIO {
	
	public static final String REGEX_DB_ARCHIVE = "(\\d{4})-(\\d{2})\\.loladb"; // pattern-groups: 1='<year>', 2='<month>'
	
	private final File folder;
	
	/**
	 * Creates the folder if it is missing, and throws IOException only when it is not a directory
	 * and cannot be created.
	 */
	public LoLaDBIO(File folder) throws IOException {
		this.folder = folder;
		if (!folder.isDirectory()) {
			if(!folder.mkdirs()) {
				throw new IOException("database folder does not exist and cannot be created: "+folder.getAbsolutePath());
			}
		}
		folder.mkdirs();
	}
	
	public void save(LoLaDatabase db) {
		if (db == null) {
			System.err.println("saving null db cancelled!");
			return;
		}
		ZipOutputStream zipOut = null;
		File tmpFile = null;
		try {
			// The meta month is one-based while getFile expects zero-based, hence the -1. For
			// example, meta month 3 becomes getFile(year, 2), which gives "<year>-03.loladb".
			File outputFile = getFile(db.getMeta().getYear(), db.getMeta().getMonth() - 1);
			if (!outputFile.exists()) {
				try {
					outputFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			System.out.println("saving to output file " + outputFile);
			// The archive is written to a temporary file, which replaces the whole archive
			// once it is complete.
			tmpFile = new File(outputFile.getPath() + ".tmp");
			// Writing first to "<name>.tmp" leaves the previous archive in place until the new one
			// is complete.
			zipOut = new ZipOutputStream(new FileOutputStream(tmpFile));
			
			// meta-info as json
			ZipEntry entry1 = new ZipEntry("meta.json");
			zipOut.putNextEntry(entry1);
			String json = new Gson().toJson(db.getMeta());
			zipOut.write(json.getBytes("UTF-8"));
			zipOut.closeEntry();
			
			// database content as raw-bytes
			ZipEntry entry2 = new ZipEntry("data.bin");
			zipOut.putNextEntry(entry2);
			zipOut.write(db.getData());
			zipOut.closeEntry();
			// The stream must be closed before the move so that the ZIP directory is written; the
			// second close in finally then does nothing.
			zipOut.close();
			Files.move(tmpFile.toPath(), outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception ex) {
			System.err.println("failed to save file: "+ex.getMessage());
		} finally {
			if(zipOut != null) {
				try {
					zipOut.close();
				} catch (Exception ignore) {}
			}
			// After a successful move the temporary file no longer exists; after any failure it is
			// deleted here, and the old archive is kept.
			if(tmpFile != null && tmpFile.exists()) {
				tmpFile.delete();
			}
		}
	}

	/**
	 * month is zero-based, as in getFile. Returns null when the file is absent, when either entry
	 * is missing, or when reading fails.
	 */
	public LoLaDatabase load(int year, int month) {
		File inputFile = getFile(year, month);
		if (!inputFile.exists() || !inputFile.isFile()) {
			return null;
		}
		ZipFile zipFile = null;
		InputStream in = null;
		try {
			zipFile = new ZipFile(inputFile);
			ZipEntry metaEntry = zipFile.getEntry("meta.json");
			ZipEntry dataEntry = zipFile.getEntry("data.bin");
			if (metaEntry == null || dataEntry == null) {
				return null;
			}
			in = zipFile.getInputStream(metaEntry);
			LoLaDatabase.LoLaDBMetaInfo metaInfo = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), LoLaDatabase.LoLaDBMetaInfo.class);
			in.close();
			
			
			in = zipFile.getInputStream(dataEntry);
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			// Copies data.bin in 1024-byte chunks until read returns -1, collecting the whole
			// entry in memory.
			while ((read = in.read(buffer, 0, buffer.length)) > -1) {
				bytesOut.write(buffer, 0, read);
			}
			in.close();
			LoLaDatabase db = new LoLaDatabase();
			db.setMeta(metaInfo);
			db.setData(bytesOut.toByteArray());
			return db;
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (Exception ignore) {}
			}
			
			if(zipFile != null) {
				try {
					zipFile.close();
				} catch (Exception ignore) {}
			}
		}
		return null;
	}
	
	/**
	 * month is compared with the one-based month in the file name, unlike getFile. For example,
	 * removeBefore(Y, 3) deletes Y-01, Y-02 and every earlier year, and keeps Y-03 and later.
	 */
	public void removeBefore(final int year, final int month) {
		final Pattern pattern = Pattern.compile(REGEX_DB_ARCHIVE);
		File[] filesToDelete = folder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				try {
					if(!file.isFile()) {
						return false;
					}
					Matcher matcher = pattern.matcher(file.getName());
					if(!matcher.matches()) {
						return false;
					}
					int thisYear = Integer.parseInt(matcher.group(1));
					int thisMonth = Integer.parseInt(matcher.group(2));
					return thisYear < year || (thisYear == year && thisMonth < month);
				} catch (Exception ex) {
					ex.printStackTrace();
					return false;
				}
			}
		});
		// listFiles returns null when the folder cannot be listed, and then nothing is deleted.
		if(filesToDelete == null) {
			return;
		}
		for(File fileToDelete : filesToDelete) {
			fileToDelete.delete();
		}
	}
	
	public File getFile(int year, int month) {
		// Converts the zero-based month to a two-digit number: 0 gives "01" and 11 gives "12".
		String monthString = Integer.toString(month + 1);
		if (monthString.length() == 1) {
			monthString = "0" + monthString;
		}
		return new File(folder, year + "-" + monthString + ".loladb");
	}
	
	public List<Map<String,Object>> listArchives() {
		ArrayList<Map<String,Object>> result = new ArrayList<>();
		File[] files = folder.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File file) {
				return file.isFile() && file.getName().matches(REGEX_DB_ARCHIVE);
			}
		});
		if(files != null) {
			for(File file : files) {
				HashMap<String,Object> map = new HashMap<>();
				// Fixed offsets work because the filter admits only names matching the pattern:
				// characters 0 to 3 are the year and 5 to 6 the month.
				map.put("year", Integer.parseInt(file.getName().substring(0, 4)));
				map.put("month", Integer.parseInt(file.getName().substring(5, 7)));
				map.put("size", file.length());
				map.put("lastModified", file.lastModified());
				result.add(map);
			}
		}
		return result;
	}
}
