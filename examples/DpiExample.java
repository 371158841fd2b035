import com.lantanix.dpi.LantaNixDPI;
import com.lantanix.dpi.dto.Commit;
import com.lantanix.dpi.dto.Item;
import com.lantanix.dpi.dto.Send;
import com.lantanix.dpi.dto.Status;

import java.io.File;
import java.nio.file.Files;

/**
 * Example: register, log in, send one file, list the sent items and download the file again.
 *
 * Run: java -cp "target/classes:target/lib/*" examples/DpiExample.java apiEndpoint apiKey fileToUpload
 */
public class DpiExample
{
	/**
	 * Run the example
	 * @param args The API endpoint, the API key and the file to send
	 * @throws Exception Thrown when a call fails
	 */
	public static void main(String[] args) throws Exception
	{
		String email = "sender" + System.currentTimeMillis() + "@example.com";
		LantaNixDPI dpi = new LantaNixDPI(args[0], args[1]);
		System.out.println("newUser: " + dpi.newUser(email, "secret", true, "Sam", "Sender"));
		System.out.println("authToken: " + dpi.login(email, "secret"));

		Send send = dpi.prepareSend("friend@example.com", 1, "Example", "Here it is", false, false, null);
		String uploadURL = send.getUploadUrl().get(0);
		System.out.println("itemID: " + send.getItemId());
		System.out.println("uploadURL: " + uploadURL);

		dpi.uploadFile(send.getItemId(), uploadURL, args[2]);
		Status status = dpi.getUploadStatus(uploadURL);
		System.out.println("upload status: " + status.getStatus() + ", bytes received: " + status.getBytesReceived());

		Commit commit = dpi.commitSend(send.getItemId(), false, 3600);
		System.out.println("downloadURL: " + commit.getDownloadUrl());

		for (Item item : dpi.getSentItems(LantaNixDPI.Filter.all, true, true, 1, 10).getItem())
			System.out.println("sent item: " + item.getItemId() + " \"" + item.getSubject() + "\", file "
					+ item.getFile()[0].getName() + ", " + item.getFile()[0].getSize() + " bytes");

		File folder = Files.createTempDirectory("dpi-download").toFile();
		File downloaded = dpi.downloadFile(commit.getDownloadUrl(), folder.getPath());
		System.out.println("downloaded: " + downloaded + ", " + downloaded.length() + " bytes");
	}
}
