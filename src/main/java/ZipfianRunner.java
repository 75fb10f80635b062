/*
 * Draws Zipf-distributed ranks from 1 to itemCount with a Mersenne Twister source, tallies them
 * into 100 equal-width buckets, and writes each bucket's count and share of all samples to a
 * timestamped CSV.
 */
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.rng.sampling.distribution.RejectionInversionZipfSampler;
import org.apache.commons.rng.simple.RandomSource;

public class ZipfianRunner {
    public static void main(String[] args) {
        int itemCount = Integer.parseInt(args[0]);
        int samples = Integer.parseInt(args[1]);
        double skew_factor = Double.parseDouble(args[2]);
        // itemCount must be at least 100, because a bucket_size of 0 makes the division in the
        // sampling loop throw ArithmeticException.
        var bucket_size = itemCount / 100;
        var buckets = new int[100];

        var zipfSampler = new RejectionInversionZipfSampler(
                RandomSource.create(RandomSource.MT),
                itemCount, skew_factor);

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        Date today = Calendar.getInstance().getTime();

        // Minute resolution means two runs in the same minute target one file, and the later run
        // overwrites it.
        String filepath = String.format("results_apache_%s.csv", df.format(today));

        zipfSampler.samples(samples).forEach(sample -> {
            int bucketIndex = (sample - 1) / bucket_size;
            // Samples run 1 to itemCount, so high values can pass bucket 99 and are dropped;
            // itemCount 1050 gives bucket_size 10, leaving 1001–1050 uncounted.
            if (bucketIndex < 100) {
                buckets[bucketIndex]++;
            }
        });

        try (FileWriter writer = new FileWriter(filepath)) {
            // Write CSV header
            writer.append("bucket_num,cnt,rel_freq\n");

            // Write data rows
            for (int i = 0; i < buckets.length; i++) {
                // Shares divide by all samples, dropped ones included, so with 1000 samples a
                // count of 250 gives 0.25.
                writer.append((i + 1) + "," + buckets[i] + "," + (buckets[i] * 1.0) / samples + "\n");
            }

        } catch (IOException e) {
            System.err.println("Error writing CSV file: " + e.getMessage());
            // Rethrowing keeps a failed write from reaching the success message.
            throw new UncheckedIOException(e);
        }

        System.out.println("Results written to: " + filepath);
    }
}
