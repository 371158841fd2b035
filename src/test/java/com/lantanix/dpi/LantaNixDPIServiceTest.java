/*
 * Runs the client end to end against an in-process HTTP server that is started once for the class
 * on a free port and accepts one fixed API key. The tests register users, log in, prepare sends,
 * upload, commit, list, count, download, change expiration and delete, then check the values
 * returned and the HTTP status a `DPIException` carries when a call is refused. The server keeps
 * its accounts and items across tests, so each test that needs a sender registers a fresh one
 * through `newSender`. Input files come from a per-test `TemporaryFolder`.
 */
package com.lantanix.dpi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lantanix.dpi.LantaNixDPI.Filter;
import com.lantanix.dpi.dto.Item;
import com.lantanix.dpi.dto.Send;
import com.lantanix.dpi.exceptions.DPIException;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.DpiStandIn;

/**
 * The library's calls to the DPI web service and its storage server, made against the stand-in
 */
public class LantaNixDPIServiceTest
{
	/**
	 * Must equal the key the server is started with, because the server refuses any request whose
	 * `X-Api-Key` header differs.
	 */
	private static final String KEY = "test-key";
	private static DpiStandIn server;
	private static int users = 0;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Port 0 lets the server bind any free port; `server.base` then holds the real address
		// that every client in this class is built with.
		server = DpiStandIn.start(0, KEY);
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop();
	}

	/** Registers an active user and logs in */
	private static LantaNixDPI newSender() throws Exception
	{
		String email = "sender" + (++users) + "@example.com";
		LantaNixDPI dpi = new LantaNixDPI(server.base, KEY);
		// `autoActivate` true is what lets the following login succeed, because an inactive
		// account is refused with 401.
		dpi.newUser(email, "secret", true, "Ann", "Lee");
		// `login` keeps the token inside the client, so the returned instance can make
		// authenticated calls at once.
		dpi.login(email, "secret");
		return dpi;
	}

	/**
	 * Writes the text as UTF-8, so ASCII content such as "12345" gives a file of exactly 5 bytes,
	 * which the byte-count checks rely on.
	 */
	private File file(String content) throws Exception
	{
		File file = folder.newFile();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	/** Prepares, uploads and commits one file; returns the item id and the download URL */
	private String[] send(LantaNixDPI dpi, String recipient, String password, File file) throws Exception
	{
		// One file per send, so only the first upload URL exists; the subject "Report" is checked
		// later by `itemInfoAndDelete`, and a non-null password protects the download.
		Send send = dpi.prepareSend(recipient, 1, "Report", "Hi", false, false, password);
		dpi.uploadFile(send.getItemId(), send.getUploadUrl().get(0), file.getPath());
		// The commit has to follow the upload, because the server refuses to commit an item while
		// any of its files is not uploaded; 3600 seconds keeps the item unexpired for an hour.
		return new String[] {send.getItemId(), dpi.commitSend(send.getItemId(), false, 3600).getDownloadUrl()};
	}

	@Test
	public void newUserLogsInAndReadsUserInfo() throws Exception
	{
		LantaNixDPI dpi = new LantaNixDPI(server.base, KEY);
		// `newUser` returns the raw response text, which for an auto-activated user contains the
		// email.
		assertTrue(dpi.newUser("ann@example.com", "secret", true, "Ann", null).contains("ann@example.com"));
		String token = dpi.login("ann@example.com", "secret");
		assertEquals(token, dpi.getAuthToken());
		assertEquals("Ann", dpi.getUserInfo("ann@example.com").getFirstName());
	}

	@Test
	public void loginRefusesWrongPasswordAndInactiveAccount() throws Exception
	{
		LantaNixDPI dpi = new LantaNixDPI(server.base, KEY);
		dpi.newUser("inactive@example.com", "secret", false, null, null);
		// An inactive account and a wrong password (below) both surface as 401 on the
		// `DPIException`.
		assertEquals(401, assertThrows(DPIException.class,
				() -> dpi.login("inactive@example.com", "secret")).getHTTPStatusCode());
		// `newSender` increments `users`, so the email rebuilt on the next line names the account
		// just created, and the wrong password is the only reason for the refusal.
		newSender();
		assertEquals(401, assertThrows(DPIException.class,
				() -> dpi.login("sender" + users + "@example.com", "wrong")).getHTTPStatusCode());
	}

	@Test
	public void prepareSendGivesOneUploadUrlPerFile() throws Exception
	{
		// Asking for 2 files yields 2 upload URLs, and both point at the same server, hence the
		// `base` prefix.
		Send send = newSender().prepareSend("bob@example.com", 2, null, null, true, true, null);
		assertEquals(2, send.getUploadUrl().size());
		assertTrue(send.getUploadUrl().get(1).startsWith(server.base));
	}

	@Test
	public void uploadStatusCountsTheBytes() throws Exception
	{
		LantaNixDPI dpi = newSender();
		Send send = dpi.prepareSend("bob@example.com", 1, null, null, false, false, null);
		dpi.uploadFile(send.getItemId(), send.getUploadUrl().get(0), file("12345").getPath());
		// `bytesReceived` comes back as a string, so five uploaded bytes compare as "5".
		assertEquals("5", dpi.getUploadStatus(send.getUploadUrl().get(0)).getBytesReceived());
	}

	@Test
	public void uploadNamingAnotherItemCarriesTheStorageError() throws Exception
	{
		LantaNixDPI dpi = newSender();
		Send first = dpi.prepareSend("bob@example.com", 1, null, null, false, false, null);
		Send second = dpi.prepareSend("bob@example.com", 1, null, null, false, false, null);
		// Uploads under the first item's id to the second item's upload URL; the storage server
		// answers 200 with error elements, and the test checks that the client still throws with
		// the storage error text as the message.
		DPIException e = assertThrows(DPIException.class, () -> dpi.uploadFile(first.getItemId(),
				second.getUploadUrl().get(0), file("x").getPath()));
		assertEquals("The upload URL does not belong to item " + first.getItemId(), e.getMessage());
	}

	@Test
	public void commitListsTheItemAmongSentItems() throws Exception
	{
		LantaNixDPI dpi = newSender();
		// A brand-new sender has no items, so the counts below reflect only this test's sends.
		assertEquals(0, dpi.getSentItemsCount(Filter.all));
		String itemID = send(dpi, "bob@example.com", null, file("abc"))[0];
		// `Filter.unexpired` includes the item because the commit gave it a one-hour expiration.
		assertEquals(1, dpi.getSentItemsCount(Filter.unexpired));
		Item[] items = dpi.getSentItems(Filter.all, true, false, 1, 10).getItem();
		assertEquals(itemID, items[0].getItemId());
		// The regex drops the trailing digits of the file id, so only the path prefix of the
		// reported download URL is compared.
		assertEquals("/dpi/v1/file/download/", items[0].getFile()[0].getDownloadUrl().replaceAll("\\d+$", ""));
		send(dpi, "bob@example.com", null, file("def"));
		// Page 2 with a page length of 1 selects the second of the two committed items, because
		// the offset is (2 - 1) * 1 = 1.
		assertEquals(1, dpi.getSentItems(Filter.all, false, false, 2, 1).getItem().length);
	}

	@Test
	public void guestRecipientSeesReceivedItem() throws Exception
	{
		String itemID = send(newSender(), "carol@example.com", null, file("abc"))[0];
		LantaNixDPI guest = new LantaNixDPI(server.base, KEY);
		guest.guestLogin("carol@example.com", "Carol");
		assertEquals(1, guest.getReceivedItemsCount(Filter.all));
		assertEquals(itemID, guest.getReceivedItems(Filter.all, false, false, 1, 10).getItem()[0].getItemId());
	}

	@Test
	public void itemInfoAndDelete() throws Exception
	{
		LantaNixDPI dpi = newSender();
		File file = file("abc");
		String itemID = send(dpi, "bob@example.com", null, file)[0];
		Item item = dpi.getItemInfo(itemID);
		assertEquals("Report", item.getSubject());
		assertEquals(file.getName(), item.getFile()[0].getName());
		// `deleteItem` returns the status text; after it the item is gone from the counts, and a
		// lookup by id is refused with 400 rather than giving an empty result.
		assertEquals("deleted", dpi.deleteItem(itemID));
		assertEquals(0, dpi.getSentItemsCount(Filter.all));
		assertEquals(400, assertThrows(DPIException.class, () -> dpi.getItemInfo(itemID)).getHTTPStatusCode());
	}

	@Test
	public void changedExpirationMovesTheItemBetweenFilters() throws Exception
	{
		LantaNixDPI dpi = newSender();
		String itemID = send(dpi, "bob@example.com", null, file("abc"))[0];
		// An expiration of -60 seconds sets the expiry one minute in the past, so the item moves
		// to `Filter.expired` at once.
		dpi.changeItemExpiration(itemID, -60);
		assertEquals(1, dpi.getSentItemsCount(Filter.expired));
		assertEquals(0, dpi.getSentItemsCount(Filter.unexpired));
		// `NeverExpires` makes the item count as unexpired again.
		dpi.changeItemExpiration(itemID, LantaNixDPI.NeverExpires);
		assertEquals(1, dpi.getSentItemsCount(Filter.unexpired));
	}

	@Test
	public void downloadGivesTheUploadedBytesAndIsTracked() throws Exception
	{
		LantaNixDPI dpi = newSender();
		File file = file("file content");
		String[] sent = send(dpi, "bob@example.com", null, file);
		// `downloadFile` writes into the given folder under the uploaded file's name and returns
		// that file, which the next two lines check.
		File downloaded = dpi.downloadFile(sent[1], folder.newFolder().getPath());
		assertEquals(file.getName(), downloaded.getName());
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(downloaded.toPath()));
		com.lantanix.dpi.dto.File info = dpi.getItemInfo(sent[0]).getFile()[0];
		// The single download above is counted once and tracked under the downloading account's
		// email, rebuilt from `users`.
		assertEquals(1, info.getDownloads());
		assertEquals("sender" + users + "@example.com", info.getTracking()[0].getEmail());
	}

	@Test
	public void passwordProtectedDownloadNeedsThePassword() throws Exception
	{
		LantaNixDPI dpi = newSender();
		// A password containing & checks that it reaches the server intact as a form value;
		// without it the download is refused with 401.
		String url = send(dpi, "bob@example.com", "pa&ss", file("abc"))[1];
		String target = folder.newFolder().getPath();
		assertEquals(401, assertThrows(DPIException.class, () -> dpi.downloadFile(url, target)).getHTTPStatusCode());
		// With the password, the 3-byte content "abc" comes back, and `length()` is the size of
		// the written file.
		assertEquals(3, dpi.downloadFile(url, target, "pa&ss").length());
	}

	@Test
	public void downloadWithoutUrlIsRefused() throws Exception
	{
		// An empty URL is refused by the client itself with its own message, not by a server
		// reply.
		DPIException e = assertThrows(DPIException.class,
				() -> newSender().downloadFile("", folder.getRoot().getPath()));
		assertEquals("Missing downloadURL", e.getMessage());
	}

	@Test
	public void proxyReachesAnEndpointThatDoesNotResolve() throws Exception
	{
		LantaNixDPI dpi = new LantaNixDPI("http://dpi.invalid", KEY, "127.0.0.1", new URL(server.base).getPort());
		dpi.newUser("proxied@example.com", "secret", true, null, null);
		dpi.login("proxied@example.com", "secret");
		assertEquals("proxied@example.com", dpi.getUserInfo("proxied@example.com").getEmail());
	}

	@Test
	public void commandLineUploadSendsTheFile() throws Exception
	{
		LantaNixDPI dpi = newSender();
		Send send = dpi.prepareSend("bob@example.com", 1, null, null, false, false, null);
		String uploadURL = send.getUploadUrl().get(0);
		// The "upload" command takes only the item id, upload URL and file path, with no endpoint,
		// key or token; the result is read back through the logged-in client.
		LantaNixDPI.main(new String[] {"upload", send.getItemId(), uploadURL, file("12345").getPath()});
		assertEquals("5", dpi.getUploadStatus(uploadURL).getBytesReceived());
	}

	@Test
	public void commandLineCommitSendsTheItem() throws Exception
	{
		LantaNixDPI dpi = newSender();
		Send send = dpi.prepareSend("bob@example.com", 1, null, null, false, false, null);
		dpi.uploadFile(send.getItemId(), send.getUploadUrl().get(0), file("abc").getPath());
		// The "commit" command gets the endpoint, key and auth token as arguments because `main`
		// builds its own client; reusing `dpi`'s token makes it act as the same sender.
		LantaNixDPI.main(new String[] {"commit", server.base, KEY, dpi.getAuthToken(), send.getItemId()});
		assertEquals(1, dpi.getSentItemsCount(Filter.all));
	}

	@Test
	public void commandLineDownloadWritesTheFile() throws Exception
	{
		LantaNixDPI dpi = newSender();
		File file = file("file content");
		String downloadURL = send(dpi, "bob@example.com", null, file)[1];
		File target = folder.newFolder();
		// The "download" command writes into the target folder under the original file name, which
		// the assertion reads back.
		LantaNixDPI.main(new String[] {"download", server.base, KEY, dpi.getAuthToken(), downloadURL,
				target.getPath()});
		assertArrayEquals(Files.readAllBytes(file.toPath()),
				Files.readAllBytes(new File(target, file.getName()).toPath()));
	}
}
