/*
 * Checks that Test.main prints the five slowest past profiled operations. It seeds an in-memory
 * MongoDB server's das.system.profile collection with seven query records, captures standard
 * output while main runs, then compares the output with the expected JSON lines.
 */
package gov.va.vamu.mongo;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Instant;

import static org.junit.Assert.assertEquals;

public class TestTest
{
    @org.junit.Test
    public void printsTheFiveSlowestPastOperations() throws Exception
    {
        MemoryBackend backend = new MemoryBackend();
        MongoServer server = new MongoServer(backend);
        // Binds the standard MongoDB port 27017, so that port must be free while the test runs.
        server.bind("localhost", 27017);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try
        {
            MongoCollection<?> profile = backend.resolveDatabase("das").createCollectionOrThrowIfExists("system.profile");
            for (int i = 1; i <= 7; i++)
            {
                // Record i gets millis i*10; record 7 has the largest duration but a timestamp an
                // hour ahead, so the expected output shows it must be skipped as not past.
                profile.addDocument(new Document("_id", i).append("op", "query").append("ns", "das.c")
                        .append("query", new Document("n", i)).append("millis", i * 10).append("user", "u")
                        .append("ts", i == 7 ? Instant.now().plusSeconds(3600) : Instant.ofEpochMilli(i * 1000)));
            }
            System.setOut(new PrintStream(printed, true));
            Test.main(new String[0]);
        }
        finally
        {
            // Restores standard output and stops the server even if main throws.
            System.setOut(out);
            server.shutdownNow();
        }
        String expected = "";
        // Counting down from 6 to 2 gives five lines ordered slowest first (60 down to 20 millis),
        // each without the user field.
        for (int i = 6; i > 1; i--)
        {
            expected += String.format("{\"_id\": %d, \"query\": {\"n\": %d}, \"millis\": %d, \"ns\": \"das.c\", "
                    + "\"op\": \"query\", \"ts\": {\"$date\": %d}}%n", i, i, i * 10, i * 1000);
        }
        assertEquals(expected, printed.toString());
    }
}
