// A stand-in for the Paper server (written from SimpleTpa's callers; no Paper source copied).
package paper.standin;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;

/** The server console as a command sender: has every permission; what it is sent is recorded. */
public final class StandInConsole implements CommandSender {

    private final StandInServer server;
    private final List<String> messages = new ArrayList<>();

    StandInConsole(StandInServer server) {
        this.server = server;
    }

    /** Messages sent to the console, as plain text. */
    public synchronized List<String> messages() {
        return List.copyOf(messages);
    }

    public synchronized void clearOutput() {
        messages.clear();
    }

    @Override
    public void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        synchronized (this) {
            messages.add(text);
        }
        server.print("[console] " + text);
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }
}
