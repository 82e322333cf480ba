package game.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import meltera.rt.IRWFile;

/**
 * Story scripts run by game.story.IMain. Layout (IRWFile reads):
 * <pre>
 * int32 storyCount, then per story:
 *   int32 id; int32 commandCount, then per command:
 *     int32 argCount; argCount x string (the command name, then its arguments)
 * </pre>
 */
public class DStory {
	/** Story id to its commands in order; a command is its name followed by its arguments. */
	public HashMap<Integer, List<String[]>> stories = new HashMap<Integer, List<String[]>>();

	public DStory(IRWFile file) {
		int count = file.readInt32();
		for (int i = 0; i < count; i++) {
			int id = file.readInt32();
			List<String[]> commands = new ArrayList<String[]>();
			int n = file.readInt32();
			for (int j = 0; j < n; j++) {
				String[] command = new String[file.readInt32()];
				for (int k = 0; k < command.length; k++)
					command[k] = file.readString();
				commands.add(command);
			}
			stories.put(id, commands);
		}
		file.closeRead();
	}
}
