// Stand-in for the game's score server (the five /whserver1/*.php endpoints that WebServiceClient
// calls), for running on this machine: it listens on 127.0.0.1 only and keeps everything in memory.
// It stores uploaded records (best per device, chapter and level), answers leaderboards computed
// from them, serves their replays, serves the news items it is given and counts stats per device.
// Point the game at it with -Dgalataxi.server=http://127.0.0.1:<port>.
package scoreserver;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ScoreServer
{
    static final class Record
    {
        long rrid;
        String deviceId;
        String name;
        int score;
        short chapter;
        short level;
        byte[] replay;
    }

    private final int requestedPort;
    private HttpServer server;
    private long nextRrid = 1;
    // every accepted upload by its id, and the best one per device, chapter and level
    private final Map<Long, Record> records = new HashMap<Long, Record>();
    private final Map<String, Record> best = new HashMap<String, Record>();
    private final Map<String, Integer> statsCounts = new HashMap<String, Integer>();
    // news text by version
    private final TreeMap<Integer, String> news = new TreeMap<Integer, String>();

    // port 0 takes a free port; getPort() tells which after start()
    public ScoreServer(int port)
    {
        requestedPort = port;
    }

    public void start() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/whserver1/", this::handle);
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public synchronized void addNews(int version, String text)
    {
        news.put(version, text);
    }

    // Blocks separated by blank lines; a block's first line is its version, the rest its text.
    public void loadNews(Path file) throws IOException
    {
        for (String block : new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim().split("\\R\\s*\\R"))
        {
            String[] lines = block.split("\\R", 2);
            addNews(Integer.parseInt(lines[0].trim()), lines.length > 1 ? lines[1] : "");
        }
    }

    public synchronized int getStatsCount(String deviceId)
    {
        Integer count = statsCounts.get(deviceId);
        return count == null ? 0 : count;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException
    {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        try
        {
            if (path.equals("/whserver1/uprec.php"))
                reply(exchange, 200, upload(body));
            else if (path.equals("/whserver1/dlentry.php"))
            {
                Record record = records.get(Long.parseLong(form(body).get("rrid")));
                if (record == null)
                    reply(exchange, 200, "EC 3");
                else
                {
                    byte[] data = new byte[2 + record.replay.length];
                    data[0] = 'A';
                    data[1] = 'Z';
                    System.arraycopy(record.replay, 0, data, 2, record.replay.length);
                    reply(exchange, 200, data);
                }
            }
            else if (path.equals("/whserver1/getlb.php"))
            {
                Map<String, String> params = form(body);
                reply(exchange, 200, leaderboard(Short.parseShort(params.get("chapterindex")),
                        Short.parseShort(params.get("levelindex")), params.get("deviceid")));
            }
            else if (path.equals("/whserver1/news.php"))
            {
                int version = Integer.parseInt(form(body).get("version"));
                if (news.isEmpty() || news.lastKey() <= version)
                    reply(exchange, 204, (byte[]) null);
                else
                    reply(exchange, 200, news.lastKey() + "\n" + news.lastEntry().getValue());
            }
            else if (path.equals("/whserver1/stats.php"))
            {
                String deviceId = form(body).get("deviceid");
                if (deviceId == null)
                    reply(exchange, 200, "EC 1");
                else
                {
                    statsCounts.merge(deviceId, 1, Integer::sum);
                    reply(exchange, 200, "OK");
                }
            }
            else
                reply(exchange, 404, (byte[]) null);
        }
        catch (RuntimeException e)
        {
            // a missing or malformed parameter
            reply(exchange, 200, "EC 1");
        }
    }

    // Body layout (big-endian): short version, short installType, short deviceId length, deviceId,
    // short prefs length, prefs, short colours length, colours, int score, short chapter, short level,
    // short name length, name, int replay length, replay, then the SHA-1 of deviceId, version,
    // installType, score and name; a digest that does not match is refused with EC 2.
    private String upload(byte[] body)
    {
        Record record = new Record();
        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
            byte[] versionAndType = read(in, 4);
            byte[] deviceId = read(in, in.readShort());
            record.deviceId = new String(deviceId, StandardCharsets.UTF_8);
            read(in, in.readShort());
            read(in, in.readShort());
            byte[] score = read(in, 4);
            record.score = ByteBuffer.wrap(score).getInt();
            record.chapter = in.readShort();
            record.level = in.readShort();
            byte[] name = read(in, in.readShort());
            record.name = new String(name, StandardCharsets.UTF_8);
            record.replay = read(in, in.readInt());
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(deviceId);
            md.update(versionAndType);
            md.update(score);
            md.update(name);
            if (!MessageDigest.isEqual(md.digest(), read(in, 20)))
                return "EC 2";
        }
        catch (IOException | RuntimeException | GeneralSecurityException e)
        {
            return "EC 1";
        }
        String key = record.deviceId + "/" + record.chapter + "/" + record.level;
        Record old = best.get(key);
        if (old == null || old.score < record.score)
        {
            record.rrid = nextRrid++;
            records.put(record.rrid, record);
            best.put(key, record);
        }
        return "OK";
    }

    private static byte[] read(DataInputStream in, int length) throws IOException
    {
        byte[] data = new byte[length];
        in.readFully(data);
        return data;
    }

    // First line the number of players on the level, then rank, name, score and record id for
    // the top ten, and the asker's own entry after them when it ranks lower.
    private String leaderboard(short chapter, short level, String deviceId)
    {
        List<Record> rows = new ArrayList<Record>();
        for (Record record : best.values())
        {
            if (record.chapter == chapter && record.level == level)
                rows.add(record);
        }
        // higher score first; an equal score keeps the earlier upload first
        rows.sort((a, b) -> a.score != b.score ? Integer.compare(b.score, a.score) : Long.compare(a.rrid, b.rrid));
        StringBuilder text = new StringBuilder().append(rows.size()).append('\n');
        for (int i = 0; i < rows.size(); i++)
        {
            Record row = rows.get(i);
            if (i < 10 || row.deviceId.equals(deviceId))
                text.append(i + 1).append('\n').append(row.name).append('\n').append(row.score).append('\n').append(row.rrid).append('\n');
        }
        return text.toString();
    }

    private static Map<String, String> form(byte[] body)
    {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.ISO_8859_1),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        reply(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] data) throws IOException
    {
        exchange.sendResponseHeaders(status, data == null ? -1 : data.length);
        if (data != null)
        {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
        }
        exchange.close();
    }

    // java scoreserver.ScoreServer <port> [news file]
    public static void main(String[] args) throws IOException
    {
        ScoreServer scoreServer = new ScoreServer(Integer.parseInt(args[0]));
        if (args.length > 1)
            scoreServer.loadNews(Paths.get(args[1]));
        scoreServer.start();
        System.out.println("Score server on http://127.0.0.1:" + scoreServer.getPort()
                + " (run the game with -Dgalataxi.server=http://127.0.0.1:" + scoreServer.getPort() + ")");
    }
}
