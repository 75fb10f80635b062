/*
 * Tests ZipfianRunner end to end by calling its main with item count, sample count and skew
 * strings, then reading the CSV whose path it prints to standard out. The shared helper swaps
 * System.out and restores it in a finally block, checks the header, the 100 bucket rows and each
 * relative frequency, deletes the file and returns the counts for each test to assert on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.Test;

public class ZipfianRunnerTest {
    // Runs the program as a user does, checks its CSV and returns the bucket counts.
    private static int[] run(String items, int samples, String skew) throws Exception {
        var out = new ByteArrayOutputStream();
        var stdout = System.out;
        System.setOut(new PrintStream(out));
        try {
            ZipfianRunner.main(new String[] {items, "" + samples, skew});
        } finally {
            System.setOut(stdout);
        }
        // The whole captured output, minus its prefix, is taken as the file path, so any other
        // printed text would break the lookup.
        var file = new File(out.toString().replace("Results written to: ", "").trim());
        List<String> lines = Files.readAllLines(file.toPath());
        file.delete();
        assertEquals("bucket_num,cnt,rel_freq", lines.get(0));
        assertEquals(101, lines.size());
        var counts = new int[100];
        for (int i = 0; i < 100; i++) {
            String[] row = lines.get(i + 1).split(",");
            assertEquals(i + 1, Integer.parseInt(row[0]));
            counts[i] = Integer.parseInt(row[1]);
            // Zero tolerance: rel_freq must equal cnt divided by samples exactly, e.g. 200 of
            // 20000 gives 0.01.
            assertEquals(counts[i] * 1.0 / samples, Double.parseDouble(row[2]), 0);
        }
        return counts;
    }

    @Test
    public void writesSkewedBuckets() throws Exception {
        int[] counts = run("1000", 20000, "1.1");
        // With skew 1.1 the first bucket must outnumber the last.
        assertTrue(counts[0] > counts[99]);
    }

    @Test
    public void countsEveryItemOfWholeBuckets() throws Exception {
        // With skew 0 and 1000 items no sample is dropped, so the counts sum to the sample count.
        assertEquals(100000, IntStream.of(run("1000", 100000, "0")).sum());
        // 1050 items: 1001-1050 lie past bucket 100 and are dropped.
        assertTrue(IntStream.of(run("1050", 100000, "0")).sum() < 100000);
    }

    @Test
    public void failsWhenFileCannotBeWritten() {
        // Directories named as this and the next minute's file block the write.
        var df = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        long now = System.currentTimeMillis();
        var dirs = List.of(new File("results_apache_" + df.format(now) + ".csv"),
                new File("results_apache_" + df.format(now + 60000) + ".csv"));
        dirs.forEach(File::mkdir);
        try {
            // The write failure must surface as UncheckedIOException, not a checked exception.
            assertThrows(UncheckedIOException.class, () -> ZipfianRunner.main(new String[] {"1000", "10", "1.1"}));
        } finally {
            // The directories stay empty, so delete removes them and later runs are not blocked.
            dirs.forEach(File::delete);
        }
    }
}
