/*
 * Checks that StatisticsManager.exportStatistics chooses CSV, JSON or XLS from the target file's
 * extension, and that any other extension fails with IllegalArgumentException. Each export is read
 * back and checked. There are two rows per path, one for English and one for German, in the order
 * a, a/one.strings, b, b/c, b/c/two.strings, and then a Total pair. Each of the three metrics
 * contributes source, translation and percentage columns.
 */
package com.e1c.langtool.stat.tests;

import static com.e1c.langtool.stat.tests.TestWorkspace.computedSample;
import static com.e1c.langtool.stat.tests.TestWorkspace.createProject;
import static com.e1c.langtool.stat.tests.TestWorkspace.service;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.stat.StatisticsManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

/**
 * Export by the file's extension.
 */
public class ExportTest {

	@Test
	public void exportsCsvJsonAndXls() throws Exception {
		StatisticsManager manager = service().getManager(computedSample("exported"));
		Path folder = Files.createTempDirectory("export");

		Path csv = folder.resolve("stat.csv");
		manager.exportStatistics(csv);
		List<String> lines = Files.readAllLines(csv, StandardCharsets.UTF_8);
		// The header has Path and Language, then Source, Translation and % for each metric. Only
		// the first column of each metric group carries the metric's title.
		assertEquals("Path,Language,Interface texts Source,Translation,%,Model texts Source,Translation,%,"
				+ "All texts Source,Translation,%", lines.get(0));
		// Five paths plus Total, each with an English and a German row, give twelve data rows
		// after the header.
		assertEquals(List.of("a", "a", "a/one.strings", "a/one.strings", "b", "b", "b/c", "b/c", "b/c/two.strings",
				"b/c/two.strings", "Total", "Total"), lines.stream().skip(1).map(line -> line.split(",")[0]).toList());
		assertEquals("a/one.strings,German,2,1,50.00,1,1,100.00,3,2,66.67", lines.get(4));
		// The English total has interface 3 with 2, model 2 with 0, and all texts 5 with 2, which
		// is 40.00.
		assertEquals("Total,English,3,2,66.67,2,0,0.00,5,2,40.00", lines.get(11));

		// The extension is upper case here and still selects JSON.
		Path json = folder.resolve("stat.JSON");
		manager.exportStatistics(json);
		JsonArray data = JsonParser.parseString(Files.readString(json)).getAsJsonObject().getAsJsonArray("Data");
		assertEquals(12, data.size());
		JsonObject oneGerman = data.get(3).getAsJsonObject();
		assertEquals("a/one.strings German", oneGerman.get("Path").getAsString() + " "
				+ oneGerman.get("Language").getAsString());
		JsonObject interfaceTexts = oneGerman.getAsJsonObject("Metrics").getAsJsonObject("Interface texts");
		assertEquals(1, interfaceTexts.get("TranslatedValue").getAsInt());
		assertEquals("50.00", interfaceTexts.get("Percentage").getAsString());

		Path xls = folder.resolve("stat.xls");
		manager.exportStatistics(xls);
		try (InputStream in = Files.newInputStream(xls); HSSFWorkbook workbook = new HSSFWorkbook(in)) {
			Sheet sheet = workbook.getSheetAt(0);
			// getLastRowNum is zero-based, so 12 means a header row followed by twelve data rows.
			assertEquals(12, sheet.getLastRowNum());
			Row oneGermanRow = sheet.getRow(4);
			assertEquals("a/one.strings German", oneGermanRow.getCell(0).getStringCellValue() + " "
					+ oneGermanRow.getCell(1).getStringCellValue());
			// XLS stores counts and percentages as numeric cells, so 50.00 reads back as 50.0.
			assertEquals(List.of(2.0, 1.0, 50.0), List.of(oneGermanRow.getCell(2).getNumericCellValue(),
					oneGermanRow.getCell(3).getNumericCellValue(), oneGermanRow.getCell(4).getNumericCellValue()));
			Row totalGerman = sheet.getRow(12);
			assertEquals("Total", totalGerman.getCell(0).getStringCellValue());
			// Column 10 is the all-texts percentage, and the German total is 4 of 5.
			assertEquals(80.0, totalGerman.getCell(10).getNumericCellValue());
		}
	}

	@Test
	public void unknownExtensionFails() throws Exception {
		IProject project = createProject("unexported", "langtool.properties", "interfaceLanguages=en\n");
		// The .txt extension is the only thing that makes this export fail.
		IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
				() -> service().getManager(project).exportStatistics(Files.createTempFile("stat", ".txt")));
		assertTrue(error.getMessage().startsWith("Unsupported file format"), error.getMessage());
	}
}
