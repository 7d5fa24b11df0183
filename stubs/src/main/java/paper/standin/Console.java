// A stand-in for the Paper server (written from SimpleTpa's callers; no Paper source copied).
package paper.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * {@code java -jar paper-standin-1.0-console.jar <server dir> <plugin jar>}: starts the server with the
 * plugin and runs one line of standard input per tick (20 ticks a second) on the server thread.
 * Everything players receive and the plugin logs is printed as plain text. {@code stop} or the end of
 * input stops the server. See the README's Start section for the syntax.
 */
public final class Console {

    private static final String END = "\u0000end";
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    private final StandInServer server;
    private final PrintStream out;
    /** Ticks to let pass before the next line is read. */
    private long waiting;

    private Console(StandInServer server, PrintStream out) {
        this.server = server;
        this.out = out;
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length != 2) {
            System.err.println("usage: java -jar paper-standin-1.0-console.jar <server dir> <plugin jar>");
            System.exit(2);
        }
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                System.err.println("Cannot read standard input: " + e);
            }
            lines.add(END);
        }, "Console reader");
        reader.setDaemon(true);
        int[] status = {0};
        Thread main = new Thread(() -> status[0] = run(new File(args[0]), new File(args[1]), lines, out),
                "Server thread");
        main.start();
        reader.start();
        main.join();
        out.flush();
        System.exit(status[0]);
    }

    /** The server thread: starts, then alternates one input line and one tick until the end. */
    private static int run(File dir, File jar, BlockingQueue<String> lines, PrintStream out) {
        StandInServer server = StandInServer.start(dir);
        server.output(line -> {
            synchronized (out) {
                out.println(line);
            }
        });
        try {
            server.loadPlugin(jar);
        } catch (RuntimeException e) {
            e.printStackTrace();
            server.stop();
            return 1;
        }
        Console console = new Console(server, out);
        long next = System.nanoTime();
        while (true) {
            if (console.waiting > 0) {
                console.waiting--;
            } else {
                String line = lines.poll();
                if (END.equals(line)) break;
                if (line != null && !console.run(line.stripLeading())) break;
            }
            server.tick();
            next += TICK_NANOS;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                try {
                    TimeUnit.NANOSECONDS.sleep(sleep);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        server.stop();
        return 0;
    }

    /** Runs one input line; false for {@code stop}. */
    private boolean run(String line) {
        if (line.isEmpty() || line.startsWith("#")) return true;
        String[] w = line.split("\\s+");
        try {
            switch (w[0]) {
                case "stop" -> {
                    return false;
                }
                case "wait" -> waiting = Math.max(0, Math.round(Double.parseDouble(w[1]) * 20) - 1); // + this tick
                case "join" -> {
                    if (w.length >= 6) {
                        server.join(w[1], world(w[2]), num(w[3]), num(w[4]), num(w[5]));
                    } else {
                        server.join(w[1]);
                    }
                }
                case "console" -> server.dispatch(server.console(), rest(line, 1));
                case "op" -> player(w[1]).op(true);
                case "perm" -> player(w[1]).perm(w[2], Boolean.parseBoolean(w[3]));
                case "setblock" -> world(w[1]).setBlock((int) num(w[2]), (int) num(w[3]), (int) num(w[4]),
                        Material.valueOf(w[5].toUpperCase(Locale.ROOT)));
                default -> act(player(w[0]), w, line);
            }
        } catch (RuntimeException e) {
            say("cannot run \"" + line + "\": " + e);
        }
        return true;
    }

    /** A line that starts with a player name. */
    private void act(StandInPlayer p, String[] w, String line) {
        String name = p.getName();
        if (w[1].startsWith("/")) {
            p.command(rest(line, 1));
            return;
        }
        switch (w[1]) {
            case "tab" -> print("[" + name + " tab] " + String.join(", ", p.tab(rest(line, 2))));
            case "chat" -> p.chat(rest(line, 2));
            case "move" -> p.move(num(w[2]), num(w[3]), num(w[4]));
            case "tp" -> p.teleport(new Location(w.length > 5 ? world(w[5]) : p.getWorld(),
                    num(w[2]), num(w[3]), num(w[4])));
            case "damage" -> p.damage();
            case "die" -> p.die();
            case "quit" -> p.quit();
            case "inv" -> printInventory(p);
            case "click" -> {
                if (p.getOpenInventory() == null) {
                    say(name + " has no inventory open");
                    return;
                }
                p.click(Integer.parseInt(w[2]),
                        w.length > 3 ? ClickType.valueOf(w[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
            }
            case "close" -> p.close();
            default -> say("unknown action \"" + w[1] + "\"");
        }
    }

    /** The open inventory: title, then one line per item: slot, type, name, lore lines (" | " between). */
    private void printInventory(StandInPlayer p) {
        String prefix = "[" + p.getName() + " inv] ";
        InventoryView view = p.getOpenInventory();
        if (view == null) {
            print(prefix + "(nothing open)");
            return;
        }
        print(prefix + PLAIN.serialize(view.title()));
        Inventory top = view.getTopInventory();
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null) continue;
            List<Component> texts = new ArrayList<>();
            ItemMeta meta = item.getItemMeta();
            if (meta != null && meta.displayName() != null) texts.add(meta.displayName());
            if (meta != null && meta.lore() != null) texts.addAll(meta.lore());
            StringBuilder line = new StringBuilder(prefix).append(slot).append(' ').append(item.getType());
            for (Component text : texts) {
                String plain = PLAIN.serialize(text);
                if (!plain.isBlank()) line.append(" | ").append(plain); // spacer lines left out
            }
            print(line.toString());
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("no player " + name + " online");
        return p;
    }

    private StandInWorld world(String name) {
        StandInWorld world = server.world(name);
        if (world == null) throw new IllegalArgumentException("no world " + name);
        return world;
    }

    private static double num(String s) {
        return Double.parseDouble(s);
    }

    /** The line after its first {@code words} words. */
    private static String rest(String line, int words) {
        String[] parts = line.split("\\s+", words + 1);
        return parts.length > words ? parts[words] : "";
    }

    private void say(String text) {
        print("[server] " + text);
    }

    private void print(String line) {
        synchronized (out) {
            out.println(line);
        }
    }
}
