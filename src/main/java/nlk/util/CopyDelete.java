package nlk.util;

import core.util.CoreProgressDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies, or moves, files and folders with their contents.
 */
public class CopyDelete {
	/**
	 * Copies from to to: a file's data, or a folder's contents, into to, which is made when
	 * missing; with deleteSource the copied files and folders are deleted after. The progress
	 * dialog, if any, shows the file being copied.
	 */
	public static void copyFile(File from, File to, boolean deleteSource, CoreProgressDialog progress)
			throws Exception {
		if (progress != null)
			progress.updateLowerMessage(from.getPath());
		if (from.isDirectory()) {
			to.mkdirs();
			File[] children = from.listFiles();
			for (int i = 0; i < children.length; i++)
				copyFile(children[i], new File(to, children[i].getName()), deleteSource, progress);
		}
		else
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.COPY_ATTRIBUTES);
		// The source goes only after its contents were copied, and for a folder deleted, since
		// Files.delete refuses a folder that is not empty.
		if (deleteSource)
			Files.delete(from.toPath());
	}
}
