/*
 * Connects to a local MongoDB server, reads the profiler records of one database and prints its
 * five slowest operations. The constructor does all the work, so main only instantiates it.
 */
package gov.va.vamu.mongo;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.MongoClient;

import java.net.UnknownHostException;
import java.util.Date;

public class Test
{
    Test() throws Exception
    {
        // The port is passed as text and parsed in fetchCollection, so a non-numeric value fails
        // with NumberFormatException.
        DBCollection col = fetchCollection("localhost", "27017", "das", "system.profile");
        // five slowest profiled operations recorded before now
        DBCursor c = col.find(
                new BasicDBObject("ts", new BasicDBObject("$lt", new Date())),
                new BasicDBObject("query", 1).
                append("millis", 1).
                append("ns", 1).
                append("op", 1).
                append("ts", 1)).
                sort(new BasicDBObject("millis", -1)).limit(5);
        while (c.hasNext())
        {
            System.out.println(c.next());
        }
        c.close();
        // The client is not kept anywhere else, so it is reached back through the collection to
        // release its connections.
        col.getDB().getMongo().close();
    }

    private DBCollection fetchCollection(String server, String port, String database, String collection)
    throws UnknownHostException
    {
        // Each call opens a new client that the caller must close.
        MongoClient client = new MongoClient(server, Integer.parseInt(port));
        DB md = client.getDB(database);
        return md.getCollection(collection);
    }

    public static void main(String[] args) throws Exception
    {
        new Test();
    }
}
