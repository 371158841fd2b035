package com.lantanix.dpi;

import com.lantanix.dpi.dto.Auth;
import com.lantanix.dpi.dto.Commit;
import com.lantanix.dpi.dto.Count;
import com.lantanix.dpi.dto.Delete;
import com.lantanix.dpi.dto.Guest;
import com.lantanix.dpi.dto.Item;
import com.lantanix.dpi.dto.Items;
import com.lantanix.dpi.dto.OYSIResponse;
import com.lantanix.dpi.dto.Send;
import com.lantanix.dpi.dto.Status;
import com.lantanix.dpi.dto.User;
import com.lantanix.dpi.exceptions.DPIException;
import com.lantanix.dpi.exceptions.OYSIException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

/**
 * The Data Partner Interface library provides APIs to easily send/receive
 * files via a previously arranged web service binding.
 * 
 */
public class LantaNixDPI {
    private String apiKey;
    private String authToken;
    private String apiEndpoint;
    private Proxy proxy;
    private static Logger logger;
    private final int BufferSize = 4096;
    private final int BadRequestStatusCode = 400;
    private final String HttpGet = "GET";
    private final String HttpPost = "POST";
    private final String HttpDelete = "DELETE";
    private final String BadRequest = "Bad Request";
    private final String Boundary = "-------------------------7d6e211e043e";
    private final String BoundaryEnd = "---------------------------7d6e211e043e--";

    public static final int NeverExpires = 0;
    public static final String SandboxEndpoint = "https://test2-api.lantanix.com";
    public static final String ProductionEndpoint = "https://dpi.lantanix.com";

    private JAXBContext context = null;

    /** No parameter constructor */
    public LantaNixDPI() {
    }

    /**
     * Class constructor which accepts a valid API Key
     * @param apiEndpoint Production, Sandbox or Development endpoint
     * @param apiKey Key provided by LantaNix
     */
    public LantaNixDPI(String apiEndpoint, String apiKey) {
        this.apiKey = apiKey;
        this.apiEndpoint = apiEndpoint;
    }

    /**
     * Class constructor which accepts a valid API Key and an authentication
     * token which proves that the user has previously logged into the system
     * @param apiEndpoint Production, Sandbox or Development endpoint
     * @param apiKey Key issued by LantaNix
     * @param authToken Authentication token represents pre-authenticated session
     */
    public LantaNixDPI(String apiEndpoint, String apiKey, String authToken) {
        this.apiKey = apiKey;
        this.apiEndpoint = apiEndpoint;
        this.authToken = authToken;
    }

    /**
     * Class constructor which accepts a valid API Key and a host/port of a proxy
     * @param apiEndpoint Production, Sandbox or Development endpoint
     * @param apiKey Key provided by LantaNix
     * @param proxyHost Host name or IP address of proxy
     * @param proxyPort Port number of proxy
     */
    public LantaNixDPI(String apiEndpoint, String apiKey, String proxyHost,
            int proxyPort) {
        this.apiKey = apiKey;
        this.apiEndpoint = apiEndpoint;
        // The proxy is used only by remoteOperation; downloads and uploads open direct
        // connections.
        this.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost,
                proxyPort));
    }

    /**
     * Main starting point
     * @param args Arguments
     */
    public static void main(String[] args) {
        try {
            LantaNixDPI dpi = null;
            // 3600 seconds is one hour.
            int expiration = 3600; // expiration time in seconds

            Logger.getRootLogger().addAppender(new ConsoleAppender(new SimpleLayout()));
            Logger.getRootLogger().setLevel(Level.DEBUG);

            // With no arguments, args[0] throws ArrayIndexOutOfBoundsException, which the last
            // catch handles by printing the usage.
            if (args[0].equalsIgnoreCase("upload")) {
                // Upload uses the no-argument constructor because uploadFile needs no API key or
                // auth token.
                dpi = new LantaNixDPI();
                logger.debug("Uploading " + args[3] + " to " + args[2] +
                        " for item " + args[1]);
                // upload the file
                dpi.uploadFile(args[1], args[2], args[3]);
            } else if (args[0].equalsIgnoreCase("download")) {
                dpi = new LantaNixDPI(args[1], args[2], args[3]);
                // download the file
                dpi.downloadFile(args[4], args[5]);
            } else if (args[0].equalsIgnoreCase("commit")) {
                dpi = new LantaNixDPI(args[1], args[2], args[3]);
                // commit the item
                dpi.commitSend(args[4], true, expiration);
            } else {
                displayUsage();
            }
        } catch (IOException err) {
            err.printStackTrace();
        } catch (DPIException err) {
            logger.debug("DPIException: " + err);
        } catch (Exception err) {
            logger.debug("Exception: " + err);
            displayUsage();
        }
    }

    /**
     * Display the usage information
     */
    static void displayUsage() {
        System.out.println("LantaNix library to upload or download files. Usage:\n");
        System.out.println("\t upload itemID uploadURL fileToUpload");
        System.out.println("\t -- OR --");
        System.out.println("\t download apiEndpoint apiKey authToken downloadURL downloadFolder");
    }

    /**
     * Get the API Key
     * @return The API Key issued by LantaNix
     */
    public String getAPIKey() {
        return apiKey;
    }

    /**
     * Get the Auth Token
     * @return The Auth Token issues by the server
     */
    public String getAuthToken() {
        return authToken;
    }

    /**
     * Get the current API Endpoint
     * @return The API Endpoint for the API calls 
     */
    public String getAPIEndpoint() {
        return apiEndpoint;
    }

    /**
     * Set the API Key
     * @param apiKey A valid API Key issued by LantaNix
     */
    public void setAPIKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Set the Auth Token obtained by calling one of the login operations
     * @param authToken An Auth Token issued by the server
     */
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Set the current API Endpoint
     * @param apiEndpoint A valid API Endpoint
     */
    public void setAPIEndpoint(String apiEndpoint) {
        this.apiEndpoint = apiEndpoint;
    }

    /**
     * Check for the existence of a required parameter
     * @param param Parameter value
     * @param paramName Parameter name
     * @throws DPIException Thrown when the required parameter is missing 
     */
    private void requiredParameter(String param, String paramName)
            throws DPIException {
        // Whitespace-only values count as missing. The error is always a 400 that names the
        // parameter.
        if (param == null || param.trim().length() == 0) {
            throw new DPIException(BadRequestStatusCode, BadRequest, "Missing " + paramName);
        }
    }

    /**
     * Check for the presence of required credentials (API key and, optionally, auth token)
     * @param checkAuthToken When 'true', checks for the presence of an auth token as well
     * @throws DPIException Thrown when one of the required parameters is missing 
     */
    private void requiredCredentials(boolean checkAuthToken) throws DPIException {
        requiredParameter(this.apiKey, "X-Api-Key");
        if (checkAuthToken) {
            requiredParameter(this.authToken, "authToken");
        }
    }

    /**
     * Performs a "login" call with previously entered credentials
     * @param email Address entered by the user
     * @param password Password entered by the user
     * @return The auth token after a successful login 
     * @throws DPIException Thrown when error occurs during the operation
     */
    public String login(String email, String password) throws DPIException {
        // Only the API key is required, since the auth token is what this call produces.
        requiredCredentials(false);

        requiredParameter(email, "email");
        requiredParameter(password, "password");

        HashMap<String, String> postDataMap = new HashMap<String, String>();
        postDataMap.put("email", email);
        postDataMap.put("password", password);
        
        // authToken is replaced by the parsed token only once unmarshalling succeeds.
        String response = remoteOperation("/dpi/v1/auth", HttpPost, postDataMap);

        Auth auth = null;
        StringReader stringReader = null;
        JAXBContext context;
        try {
            context = JAXBContext.newInstance(Auth.class);
            stringReader = new StringReader(response);
            Unmarshaller u = context.createUnmarshaller();
            auth = (Auth)u.unmarshal(new StreamSource(stringReader));
            setAuthToken(auth.getAuthToken());
        } catch (JAXBException err) {
            throw new DPIException(BadRequestStatusCode, BadRequest,
                    err.getMessage());
        }

        return auth.getAuthToken();
    }

    /**
     * Log in a guest or an unregistered user.
     *  
     * @param email Address entered by the user
     * @param fullName An optional full name of the guest
     * @return The newly created auth token
     * @throws DPIException Thrown when error occurs during the operation
     */
    public String guestLogin(String email, String fullName) throws DPIException {
        requiredCredentials(false);

        requiredParameter(email, "email");

        HashMap<String, String> postDataMap = new HashMap<String, String>();
        postDataMap.put("email", email);
        if (fullName != null) {
            postDataMap.put("fullname", fullName);
        }

        // Guest login is a GET, so email and fullname travel in the query string rather than a
        // body. fullname is left out when it is null.
        String response = remoteOperation("/dpi/v1/auth/guest", HttpGet,
                postDataMap);
        
        Guest userInfo = null;
        StringReader stringReader = null;
        JAXBContext context;
        try {
            context = JAXBContext.newInstance(Guest.class);
            stringReader = new StringReader(response);
            Unmarshaller u = context.createUnmarshaller();
            userInfo = (Guest)u.unmarshal(new StreamSource(stringReader));
            setAuthToken(userInfo.getAuthToken());
        } catch (JAXBException err) {
            throw new DPIException(BadRequestStatusCode, BadRequest,
                    err.getMessage());
        }
        
        return userInfo.getAuthToken();
    }

    /**
     * Create a new user
     * @param email Email address
     * @param password Password
     * @param verify Flag requesting that the new account be activated automatically
     * @param firstName First name. Optional.
     * @param lastName Last name. Optional.
     * @return Result of the operation in form of a string
     * @throws DPIException Thrown when error occurs during the operation 
     */
    public String newUser(String email, String password, boolean verify,
            String firstName, String lastName) throws DPIException {
        requiredCredentials(false);
        requiredParameter(email, "email");
        requiredParameter(password, "password");

        HashMap<String, String> postDataMap = new HashMap<String, String>();
        postDataMap.put("email", email);
        postDataMap.put("password", password);

        if (verify) {
            postDataMap.put("autoActivate", "true");
        }

        if (firstName != null) {
            postDataMap.put("firstname", firstName);
        }

        if (lastName != null) {
            postDataMap.put("lastname", lastName);
        }

        return remoteOperation("/dpi/v1/user", HttpPost, postDataMap);
    }

    /**
     * Get the user info object from the server
     * @param email Email address of the user
     * @return User object containing user information
     * @throws DPIException Thrown when error occurs during the operation 
     */
    public User getUserInfo(String email) throws DPIException {
        requiredCredentials(true);
        requiredParameter(email, "email");

        HashMap<String, String> postDataMap = new HashMap<String, String>();
        postDataMap.put("email", email);

        String userInfo = remoteOperation("/dpi/v1/user", HttpGet, postDataMap);

        User currUser = null;
        StringReader stringReader = null;
        try {
            // Each call builds a new JAXBContext and stores it in the shared context field,
            // replacing whatever an earlier call left there.
            context = JAXBContext.newInstance(User.class);
            stringReader = new StringReader(userInfo);
            Unmarshaller u = context.createUnmarshaller();
            currUser = (User)u.unmarshal(new StreamSource(stringReader));
        } catch (JAXBException err) {
            throw new DPIException(BadRequestStatusCode, BadRequest,
                    err.getMessage());
        }
        return currUser;
    }

    /**
     * Prepare a list of items to send
     * @param recpts Recipients
     * @param files Number of files
     * @param subject Optional. Personalized subject line.
     * @param msg Optional. Personalized message
     * @param verifyIdentity Flag requesting the recipients to verify their identity
     * @param returnReceipt Flag requesting recipient to send the return receipt
     * @param password Optional. If not null, the password must be entered to access the items
     * @return Send object
     * @throws DPIException Thrown when error occurs during the operation 
     */
    public Send prepareSend(String recpts, int files, String subject, String msg,
            boolean verifyIdentity, boolean returnReceipt, String password)
            throws DPIException {
        requiredCredentials(true);

        requiredParameter(recpts, "recipients");

        HashMap<String, String> postDataMap = new HashMap<String, String>();
        postDataMap.put("recipients", recpts);
        // files is sent as its decimal string with no range check.
        postDataMap.put("files", files + "");
        // secureUrl is always requested. verifyIdentity and returnReceipt are always sent as an
        // explicit "true" or "false", while subject, message and password are sent only when
        // non-null.
        postDataMap.put("secureUrl", "true");

        if (subject != null) {
            postDataMap.put("subject", subject);
        }

        if (msg != null) {
            postDataMap.put("message", msg);
        }


        if (verifyIdentity) {
            postDataMap.put("verifyIdentity", "true");
        } else {
            postDataMap.put("verifyIdentity", "false");
        }

        if (returnReceipt) {
            postDataMap.put("returnReceipt", "true");
        } else {
            postDataMap.put("returnReceipt", "false");
        }

        if (password != null)
            postDataMap.put("password", password);

        String sendInfo = remoteOperation("/dpi/v1/item/send", HttpPost,
                postDataMap);

        Send send = null;
        StringReader stringReader = null;
        try {
            context = JAXBContext.newInstance(Send.class);
            stringReader = new StringReader(sendInfo);
            Unmarshaller u = context.createUnmarshaller();
            send = (Send)u.unmarshal(new StreamSource(stringReader));
        } catch (JAXBException err) {
            throw new DPIException(BadRequestStatusCode, BadRequest,
                    err.getMessage());
        }
        return send;
    }

    /**
     * Commit an item to email recipients          
     * @param itemID ID of the item to commit
     * @param sendEmail Flag indicating whether to send or not send email
     * @param expiration Seconds left before the item expires
     * @return Commit object
     * @throws DPIException Thrown when error occurs during the operation 
     */
    public Commit commitSend(String itemID, boolean sendEmail, int expiration)
            throws DPIException {
        requiredCredentials(true);
        requiredParameter(itemID, "itemID");

        HashMap<String, String> postDataMap = new HashMap<String, String>();
        postDataMap.put("expiration", String.valueOf(expiration));

        if (sendEmail) {
            postDataMap.put("sendEmailNotifications", "true");
        } else {
            postDataMap.put("sendEmailNotifications", "false");
        }

        String item = remoteOperation("/dpi/v1/item/commit/" + itemID,
                HttpPost, postDataMap);

        Commit commit = null;
        StringReader stringReader = null;
        try {
            context = JAXBContext.newInstance(Commit.class);
            stringReader = new StringReader(item);
            Unmarshaller u = context.createUnmarshaller();
            commit = (Commit)u.unmarshal(new StreamSource(stringReader));
        } catch (JAXBException err) {
            throw new DPIException(BadRequestStatusCode, BadRequest,
                    err.getMessage());
        }

        return commit;
    }

    /**
     * Obtain the status of an uploaded item
     * @param uploadURL Server endpoint where uploaded items are being sent
     * @return Status object
     * @throws DPIException Thrown when error occurs during the operation
     */
    public Status getUploadStatus(String uploadURL) throws DPIException {
        requiredCredentials(true);
        requiredParameter(uploadURL, "uploadURL");

        HashMap<String, String> postDataMap = new HashMap<String, String>();
        postDataMap.put("uploadUrl", uploadURL);

        String status = remoteOperation("/dpi/v1/item/status",
                HttpGet, postDataMap);

        Status result = null;
        StringReader stringReader = null;
        try {
            context = JAXBContext.newInstance(Status.class);
            stringReader = new StringReader(status);
            Unmarshaller u = context.createUnmarshaller();
            result = (Status)u.unmarshal(new StreamSource(stringReader));
        } catch (JAXBException err) {
            throw new DPIException(BadRequestStatusCode, BadRequest,
                    err.getMessage());
        }
        return result;
    }

    /**
     * Has the server return a list of items sent using the current account
     * @param filter Currently supported: "expired", "unexpired" or "all"
     * @param fileInfo Flag indicating whether or not to get details about the item's files
     * @param recipientInfo Flag indicating whether or not to get details about the item's recipients
     * @param page Page number is requested
     * @param pageSize Size of the page
     * 
     * @return Items object containing a list of sent items
     * @throws DPIException Thrown when error occurs during the operation
     */
    public Items getSentItems(Filter filter, boolean fileInfo,
            boolean recipientInfo, int page, int pageSize) throws DPIException {
        requiredCredentials(true);

        HashMap<String, String> postDataMap = new HashMap<String, String>();
        // we are making a request for sent items
        postDataMap.put("sentItems", "true");
        // A Filter is sent by its constant name, such as "expired"; a null filter is sent as the
        // string "null".
        postDataMap.put("filter", filter + "");
        if (fileInfo) {
            postDataMap.put("includeFileInfo", "true");
        }
        postDataMap.put("page", page + "");
        if (recipientInfo) {
            // Here includeTracking is sent only when true, whereas getReceivedItems always sends
            // it.
            postDataMap.put("includeTracking", "true");
        }
        postDataMap.put("pageLength", pageSize + "");

        String sentItems = remoteOperation("/dpi/v1/item/list", HttpGet,
                postDataMap);

        Items items = null;
        StringReader stringReader = null;
        try {
            context = JAXBContext.newInstance(Items.class);
            stringReader = new StringReader(sentItems);
            Unmarshaller u = context.createUnmarshaller();
            items = (Items)u.unmarshal(new StreamSource(stringReader));
        } catch (JAXBException err) {
            throw new DPIException(BadRequestStatusCode, BadRequest,
                    err.getMessage());
        }

        return items;
    }


    /**
     * Has the server return a list of items received by the user
     * @param filter Filter to use when selecting the items featured in the result
     * @param fileInfo Flag indicating whether or not to get details about the item's files
     * @param recipientInfo Flag indicating whether or not to get details about the item's recipients 
     * @param page Page number is requested
     * @param pageSize Size of the page
     * @return Items object containing a list of received items
     * @throws DPIException Thrown when error occurs during the operation
     */
    public Items getReceivedItems(Filter filter, boolean fileInfo,
            boolean recipientInfo, int page, int pageSize)
            throws DPIException {
        requiredCredentials(true);

        HashMap<String, String> postDataMap = new HashMap<String, String>();
        // we are making a request for received items
        postDataMap.put("sentItems", "false");
        postDataMap.put("filter", filter + "");
        if (fileInfo) {
            postDataMap.put("includeFileInfo", "true");
        }
        postDataMap.put("page", page + "");
        if (recipientInfo) {
            postDataMap.put("includeTracking", "true");
        } else {
            postDataMap.put("includeTracking", "false");
        }
        postDataMap.put("pageLength", pageSize + "");

        String receivedItems = remoteOperation("/dpi/v1/item/list", HttpGet,
                postDataMap);

        Items items = null;
        StringReader stringReader = null;

        try {
            context = JAXBContext.newInstance(Items.class);
            stringReader = new StringReader(receivedItems);
            Unmarshaller u = context.createUnmarshaller();
            items = (Items)u.unmarshal(new StreamSource(stringReader));
        } catch (JAXBException err) {
            throw new DPIException(BadRequestStatusCode, BadRequest,
                    err.getMessage());
        }

        return items;
    }

    /**
     * Return the number of items sent by the current user that match the filter
     * @param filter Currently supported: expired, unexpired or all
     * @return The number of items currently on the server
     * @throws DPIException Thrown when error occurs during the operation
     */
    public int getSentItemsCount(Filter filter) throws DPIException {
        requiredCredentials(true);

        HashMap<String, String> postDataMap = new HashMap<String, String>();
        postDataMap.put("filter", filter + "");
        postDataMap.put("sentItems", "true");

        String count = remoteOperation("/dpi/v1/item/count", HttpGet,
                postDataMap);

        Count itemCount = null;
        StringReader stringReader = null;
        try {
            context = JAXBContext.newInstance(Count.class);
            stringReader = new StringReader(count);
            Unmarshaller u = context.createUnmarshaller();
            itemCount = (Count)u.unmarshal(new StreamSource(stringReader));
        } catch (JAXBException err) {
            throw new DPIException(BadRequestStatusCode, BadRequest,
                    err.getMessage());
        }
        return itemCount.getItemCount();
    }

    /**
     * Return the number of items received by the current user that match the filter
     * @param filter Currently supported: expired, unexpired or all
     * @return The number of items currently on the server
     * @throws DPIException Thrown when error occurs during the operation
     */
    public int getReceivedItemsCount(Filter filter) throws DPIException {
        requiredCredentials(true);

        HashMap<String, String> postDataMap = new HashMap<String, String>();
        postDataMap.put("sentItems", "false");
        postDataMap.put("filter", filter + "");

        String count = remoteOperation("/dpi/v1/item/count", HttpGet,
                postDataMap);

        Count itemCount = null;
        StringReader stringReader = null;
        try {
            context = JAXBContext.newInstance(Count.class);
            stringReader = new StringReader(count);
            Unmarshaller u = context.createUnmarshaller();
            itemCount = (Count)u.unmarshal(new StreamSource(stringReader));
        } catch (JAXBException err) {
            throw new DPIException(BadRequestStatusCode, BadRequest,
                    err.getMessage());
        }

        return itemCount.getItemCount();
    }

    /**
     * Asks the server for information about an item
     * @param itemID The ID of the item
     * @return Item object containing information about the item
     * @throws DPIException Thrown when error occurs during the operation
     */
    public Item getItemInfo(String itemID) throws DPIException {
        requiredCredentials(true);
        requiredParameter(itemID, "itemID");

        // make a GET request to get the item info
        String info = remoteOperation("/dpi/v1/item/" + itemID,
                HttpGet, null);

        Item item = null;
        StringReader stringReader = null;
        try {
            context = JAXBContext.newInstance(Item.class);
            stringReader = new StringReader(info);
            Unmarshaller u = context.createUnmarshaller();
            item = (Item)u.unmarshal(new StreamSource(stringReader));
        } catch (JAXBException err) {
            throw new DPIException(BadRequestStatusCode, BadRequest,
                    err.getMessage());
        }
        return item;
    }

    /**
     * Delete an item that the current user has sent
     * @param itemID The item to delete
     * @return Status message
     * @throws DPIException Thrown when error occurs during the operation
     */
    public String deleteItem(String itemID) throws DPIException {
        requiredCredentials(true);
        requiredParameter(itemID, "itemID");

        String message = remoteOperation("/dpi/v1/item/" + itemID,
                HttpDelete, null);

        Delete status = null;
        StringReader stringReader = null;
        try {
            context = JAXBContext.newInstance(Delete.class);
            stringReader = new StringReader(message);
            Unmarshaller u = context.createUnmarshaller();
            status = (Delete)u.unmarshal(new StreamSource(stringReader));
        } catch (JAXBException err) {
            throw new DPIException(BadRequestStatusCode, BadRequest,
                    err.getMessage());
        }
        return status.getStatus();

    }

    /**
     * Change the expiration of an item
     * @param itemID The item for which to change the expiration 
     * @param expiration New expiration in seconds (0 means the item never expires)
     * @return The server response to the operation
     * @throws DPIException Thrown when error occurs during the operation
     */
    public String changeItemExpiration(String itemID, int expiration)
            throws DPIException {
        requiredCredentials(true);
        requiredParameter(itemID, "itemID");

        HashMap<String, String> postDataMap = new HashMap<String, String>();
        postDataMap.put("expiration", expiration + "");

        return remoteOperation("/dpi/v1/item/expiration/" + itemID,
                HttpPost, postDataMap);
    }

    /**
     * Downloads the file specified in the URL provided
     * @param downloadURL A valid download URL
     * @param downloadFolder The destination folder on the local machine
     * @return The downloaded file on the local machine 
     * @throws DPIException Thrown when error occurs during the operation
     * @throws Exception Thrown when error occurs 
     */
    public File downloadFile(String downloadURL, String downloadFolder)
            throws DPIException, Exception {
        return internalDownloadFile(downloadURL, downloadFolder, null, null);
    }

    /**
     * Downloads the file specified in the URL provided
     * @param downloadURL A valid download URL
     * @param downloadFolder The destination folder on the local machine
     * @param password The password entered by the user 
     * @return The downloaded file on the local machine
     * @throws DPIException Thrown when error occurs during the operation
     * @throws Exception Thrown when error occurs
     */    
    public File downloadFile(String downloadURL, String downloadFolder,
            String password) throws DPIException, Exception {
        requiredParameter(password, "password");
        return internalDownloadFile(downloadURL, downloadFolder, null,
                password);
    }

    /**
     * An internal method used to download the file
     *
     * @param downloadURL A valid download URL
     * @param downloadFolder The destination folder on the local machine
     * @param fileName The name of the file on the local machine
     * @param passwd The password entered by the user
     * @return The downloaded file on the local machine
     * @throws DPIException Thrown when error occurs during the operation
     * @throws Exception Thrown when error occurs
     */
    private File internalDownloadFile(String downloadURL,
            String downloadFolder, String fileName, String passwd)
            throws DPIException, Exception {
        requiredCredentials(true);

        // downloadURL is a path relative to apiEndpoint and must not already carry a query string,
        // since a password is appended with "?password=".
        String itemToDownload = apiEndpoint + downloadURL;
        requiredParameter(downloadURL, "downloadURL");
        requiredParameter(downloadFolder, "downloadFolder");

        File directory = new File(downloadFolder);
        // Only existence is checked. A path that names a regular file passes here and fails later,
        // when copyFile tries to create the download inside it.
        if (!directory.exists()) {
            throw new DPIException(BadRequestStatusCode, BadRequest,
                    "The download folder '" + downloadFolder + "' doesn't exist");
        }

        HttpURLConnection connection = null;
        URL downloadURLObj = null;

        try {
            if (passwd != null && passwd.trim().length() != 0) {
                // The password is URL-encoded as UTF-8, so characters such as '&' or '=' cannot
                // break the query.
                downloadURLObj = new URL(itemToDownload + "?password=" +
                        URLEncoder.encode(passwd, "UTF-8"));
            } else {
                downloadURLObj = new URL(itemToDownload);
            }
        } catch (MalformedURLException err) {
            throw new DPIException(BadRequestStatusCode, BadRequest,
                    "Invalid downloadURL");
        }

        connection = (HttpURLConnection)downloadURLObj.openConnection();
        if (apiKey != null) {
            connection.setRequestProperty("X-Api-Key", apiKey);
        }
        if (authToken != null) {
            connection.setRequestProperty("X-Auth-Token", authToken);
        }

        // Redirects are followed automatically only when a local file name is already known. With
        // no name (every shown caller passes null), a 301 or 302 is handled below so that the file
        // name can be taken from the Location header.
        connection.setInstanceFollowRedirects(fileName != null);
        connection.connect();

        logger.debug("HTTP status " + connection.getResponseCode() + ", " +
                connection.getResponseMessage());

        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM ||
                    connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                String fileLocation = connection.getHeaderField("Location");

                if (fileLocation != null) {
                    // strip the filename from the redirected URL
                    URL tempURL = new URL(fileLocation);
                    // Takes the last path segment of the redirect target. For example, a Location
                    // ending in "/files/report.pdf" gives "report.pdf". A query string is not part
                    // of getPath, so it never reaches the name. A Location ending in "/" gives an
                    // empty name, which is rejected after this block.
                    fileName = tempURL.getPath().substring(tempURL.getPath().
                            lastIndexOf("/") + 1);
                    logger.debug("Downloading " + fileName + " from " + fileLocation);
                    // The redirected request opens a new connection without the X-Api-Key and
                    // X-Auth-Token headers and without the proxy.
                    connection = (HttpURLConnection)
                            new URL(fileLocation).openConnection();
                    connection.connect();
                    logger.debug("2nd: HTTP status " + connection.getResponseCode() + ", " +
                            connection.getResponseMessage());
                } else {
                    throw new DPIException(connection.getResponseCode(),
                            connection.getResponseMessage(), "No file location");
                }
            } else {
                String errorText = getText(connection.getErrorStream());
                throw new DPIException(connection.getResponseCode(),
                        connection.getResponseMessage(), errorText);
            }
        }

        // Reached with fileName still null when downloadFile gets a plain 200 with no redirect, so
        // that case ends in "Missing file name".
        if (fileName == null || fileName.trim().length() == 0) {
            throw new DPIException(BadRequestStatusCode, BadRequest,
                    "Missing file name");
        }

        if (connection.getContentEncoding() != null) {
            logger.debug("Content encoding " + connection.getContentEncoding());
        }
        logger.debug("Content type " + connection.getContentType());
        logger.debug("Content length " + connection.getContentLength());

        // downloaded info
        File downloadedFile =
                copyFile(connection.getInputStream(), downloadFolder, fileName);

        logger.debug("Downloaded file " + downloadedFile.getAbsolutePath());

        return downloadedFile;
    }

    /**
     * Uploads the specified file using the provided upload URL
     * @param itemID ID of the item to commit
     * @param uploadURL A valid upload URL
     * @param filePath Path to the local file the user wants to upload
     * @throws DPIException Thrown when error occurs during the operation
     * @throws Exception Thrown when error occurs
     */    
    public void uploadFile(String itemID, String uploadURL, String filePath)
            throws DPIException, Exception {
        requiredParameter(itemID, "itemID");
        requiredParameter(uploadURL, "uploadURL");
        requiredParameter(filePath, "fileToUpload");

        File fileToSend = new File(filePath);
        if (!fileToSend.exists()) {
            throw new DPIException(BadRequestStatusCode, BadRequest,
                    "File to upload doesn't exist");
        }

        HttpURLConnection connection = null;
        DataOutputStream dataStream = null;

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // getContentLength both returns the total length and writes the rcpt, bid and pdf_mark
        // form fields into byteStream. Those bytes go out first, ahead of the file part.
        long contentLength = getContentLength(itemID, filePath, byteStream);

        logger.debug("Content length is = " + contentLength);

        // The upload URL is used exactly as given, not joined to apiEndpoint. The request carries
        // no X-Api-Key or X-Auth-Token header and does not go through the proxy, so uploadFile
        // needs no credentials.
        URL uploadURLObj = new URL(uploadURL);
        connection = (HttpURLConnection)uploadURLObj.openConnection();
        connection.setRequestMethod(HttpPost);

        connection.setRequestProperty("Accept", "text/xml");
        connection.setRequestProperty("Content-Type", "multipart/form-data; " +
                "boundary=" + Boundary);
        connection.setRequestProperty("Content-Length", contentLength + "");

        connection.setDoOutput(true);
        connection.setInstanceFollowRedirects(false);

        Runtime runtime = Runtime.getRuntime();
        logger.debug("Free memory is = " + runtime.freeMemory() + ", max memory is " +
                runtime.maxMemory() + ", total memory is " + runtime.totalMemory());

        // prepare the output stream
        if (contentLength > Integer.MAX_VALUE) {
            // too large for fixed-length streaming
            runtime.gc();
        } else {
            // Fixed-length mode streams the body without holding it all in memory, but the
            // connection then insists on exactly contentLength bytes. A miscount makes the write
            // or the close fail. Bodies over Integer.MAX_VALUE skip this mode and are buffered
            // whole by HttpURLConnection before sending.
            connection.setFixedLengthStreamingMode((int)contentLength);
        }

        dataStream = new DataOutputStream(connection.getOutputStream());
        dataStream.write(byteStream.toByteArray(), 0, byteStream.toByteArray().length);

        // upload the file
        sendFile(filePath, dataStream);
        // Closing delimiter of the multipart body, written after the file part's trailing CRLF. It
        // is Boundary with two extra dashes in front and two at the end, so it has to change
        // together with Boundary.
        dataStream.write(BoundaryEnd.getBytes());
        dataStream.write("\r\n".getBytes());
        dataStream.flush();
        dataStream.close();
        byteStream.close();

        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        StringBuffer buffer = new StringBuffer();
        String line = null;
        while ((line = reader.readLine()) != null) {
            buffer.append(line);
        }
        reader.close();

        // processing the response
        HashMap<String, OYSIResponse> hashMap = new HashMap<String, OYSIResponse>();
        String responseXML = buffer.toString().trim();
        // An empty body counts as a failure even when the HTTP status is 200. A false result from
        // OYSIResponse.responseHandler also counts as a failure: it becomes a DPIException
        // carrying the message of an OYSIException built from the map passed to the handler.
        if (responseXML.length() == 0) {
            throw new DPIException(connection.getResponseCode(),
                    connection.getResponseMessage(),
                    "Empty response from storage server");
        } else if (!OYSIResponse.responseHandler(responseXML, hashMap)) {
            OYSIException err = new OYSIException(hashMap);
            throw new DPIException(connection.getResponseCode(),
                    connection.getResponseMessage(), err.message);
        }
    }

    /**
     * Make an HTTP call
     * @param resourcePath Requests the server to provide this resource
     * @param requestType The type of the HTTP request (GET, POST, etc.)
     * @param postDataMap A HashMap containing a key-value pair of data to post
     * @return The string representation of the resource 
     * @throws DPIException Thrown when error occurs during the operation
     */
    private String remoteOperation(String resourcePath, String requestType,
            HashMap<String, String> postDataMap) throws DPIException {
        HttpURLConnection conn = null;
        try {
            // GET parameters go into the query string. POST parameters go into a form-encoded body
            // through doPost. DELETE sends none, and every shown DELETE caller passes null.
            if (requestType.equals(HttpGet)) {
                resourcePath = addEncodedParameters(resourcePath, postDataMap);
            }
            URL url = new URL(apiEndpoint + resourcePath);

            logger.debug("Calling API [" + url + "]");
            if (proxy != null) {
                conn = (HttpURLConnection)url.openConnection(proxy);
            } else {
                conn = (HttpURLConnection)url.openConnection();
            }

            // set up a few headers
            if (apiKey != null) {
                conn.setRequestProperty("X-Api-Key", apiKey);
            }
            if (authToken != null) {
                conn.setRequestProperty("X-Auth-Token", authToken);
            }

            if (requestType.equals(HttpGet)) {
                conn.connect();
            } else if (requestType.equals(HttpPost)) {
                conn.setDoOutput(true);
                conn.setRequestMethod(HttpPost);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                doPost(conn.getOutputStream(), postDataMap);
            } else if (requestType.equals(HttpDelete)) {
                conn.setDoOutput(true);
                conn.setRequestMethod(HttpDelete);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.connect();
            }

            // For a 4xx or 5xx status, getInputStream throws an IOException, so those cases land
            // in the catch block. A 2xx status other than 200 is also turned into a failure by the
            // throw below.
            String response = getText(conn.getInputStream());
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return response;
            }
            throw new Exception();
        } catch (Exception eIn) {
            // Every failure leaves this method as a DPIException. With no connection it is a 400
            // carrying the cause's message; otherwise it carries the server's status, reason and
            // error body, empty when there is none. If reading those fails as well, the result
            // falls back to a 400 with that second exception's message.
            try {
                if (conn == null) {
                    throw new DPIException(BadRequestStatusCode, BadRequest,
                            eIn.getMessage());
                } else {
                    String errorText = getText(conn.getErrorStream());
                    throw new DPIException(conn.getResponseCode(), 
                            conn.getResponseMessage(), errorText);
                }
            } catch (DPIException eDPI) {
                throw eDPI;
            } catch (Exception eOut) {
                throw new DPIException(BadRequestStatusCode, BadRequest,
                        eOut.getMessage());
            }
        }
    }

    /**
     * Convert any object to its XML representation
     * @param root Root element
     * @param entities Objects to marshall
     * @return XML representation of the object
     * @throws DPIException Thrown when error occurs during the operation
     */
    public String convertToXml(Object root, Class ... entities) throws DPIException {
        StringWriter writer = new StringWriter();
        try {
            // The context knows only the classes passed in entities, so root must be an instance
            // JAXB can map with them. Otherwise marshalling fails and is reported as a 400.
            Marshaller m = JAXBContext.newInstance(entities).createMarshaller();
            m.marshal(root, writer);
            return writer.toString();
        } catch (JAXBException err) {
            throw new DPIException(BadRequestStatusCode, BadRequest,
                    err.getMessage());
        }
    }

    /**
     * Convert the posted data to an HTTP compatible string
     * @param out The output stream to which to direct the string 
     * @param postDataMap The data to convert
     */
    private void doPost(OutputStream out,
            HashMap<String, String> postDataMap) {
        // With a null map nothing is written, so the POST goes out with an empty body.
        if (postDataMap == null) return;

        try {
            DataOutputStream dataOut = new DataOutputStream(out);
            String key;
            int count = 0;
            StringBuffer buffer = new StringBuffer();
            // HashMap iteration order is unspecified, so parameters are sent in no fixed order and
            // the server has to accept any order. Only the values are URL-encoded; keys are
            // written as they are.
            for (Iterator<String> i = postDataMap.keySet().iterator(); i.hasNext();) {
                key = i.next();
                if (count > 0) {
                    buffer.append("&");
                }
                buffer.append(key).append("=");
                buffer.append(URLEncoder.encode(
                        postDataMap.get(key), "UTF-8"));
                count++;
            }
            dataOut.writeBytes(buffer.toString());
            dataOut.flush();
            // Closing this stream also closes the connection's output stream. That ends the
            // request body before remoteOperation calls getInputStream.
            dataOut.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Add a data to the query
     * @param resourcePath An original resource path
     * @param postDataMap A hash map containing key value pairs to add
     * @return New resource path contain additional data
     */
    private static String addEncodedParameters(String resourcePath,
            HashMap<String, String> postDataMap)
            throws Exception {
        if (postDataMap == null) {
            return resourcePath;
        }

        // A "?" is appended only before the first key, so an empty map leaves the path unchanged.
        // resourcePath is expected to have no query of its own. As in doPost, the parameter order
        // follows the HashMap and is not fixed.
        boolean first = true;
        String key;
        StringBuffer buffer = new StringBuffer(resourcePath);
        for (Iterator<String> i = postDataMap.keySet().iterator(); i.hasNext();) {
            key = i.next();
            if (first) {
                buffer.append("?");
                first = false;
            } else
                buffer.append("&");
            buffer.append(key).append("=");
            buffer.append(URLEncoder.encode(postDataMap.get(key), "UTF-8"));
        }
        return buffer.toString();
    }

    /**
     * Copy file from server to a local folder
     * @param inputStream Stream with the file content
     * @param outputFolder Destination folder
     * @param fileName Name of the local file
     * @return A handle to the downloaded file 
     */
    private File copyFile(InputStream inputStream, String outputFolder,
            String fileName) throws Exception {
        File downloadedFile = new File(outputFolder, fileName);
        // An existing file with the same name in the folder is overwritten.
        try (InputStream input = inputStream;
                FileOutputStream outputStream = new FileOutputStream(downloadedFile)) {
            byte[] buffer = new byte[this.BufferSize];
            int bytesRead = 0;
            // Copies until read returns -1, so the whole body is saved regardless of the
            // Content-Length header.
            while ((bytesRead = input.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }

        return downloadedFile;
    }

    /**
     * A utility method which converts an InputStream to its string representation
     * @param inputStream The input stream to convert
     * @return The string representation of the server response
     */
    private String getText(InputStream inputStream) {
        // A response without a body, such as an error with no error body, has no stream
        if (inputStream == null) return "";
        String responseStr = null;

        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream));
            StringWriter writer = new StringWriter();
            PrintWriter out = new PrintWriter(writer);
            String buffer = null;
            // Each line is rewritten with the platform line separator, so the original CRLF or LF
            // endings are not preserved, and the result is trimmed at both ends. Bytes are decoded
            // with the platform default charset.
            while ((buffer = reader.readLine()) != null) {
                out.println(buffer);
            }
            reader.close();
            responseStr = writer.toString();
        } catch (Exception err) {
            err.printStackTrace();
        }
        return responseStr.trim();
    }

    /**
     * Determine the total length of the file when sending
     * @param fileName The name of the file to send
     * @return The length of the file header plus the length of the file
     * @throws Exception Various I/O related exceptions 
     */
    private long getFileContentLength(String fileName) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        String contentType = "application/octet-stream";
        String fileHeader =
                "--" + Boundary + "\r\n" +
                "Content-Disposition: form-data; name=\"fname\"; filename=\"" +
                fileName + "\"\r\n";
        baos.write((fileHeader +
                "Content-Type: " + contentType + "\r\n").getBytes());
        // This CRLF is the blank line that ends the part headers. The next one accounts for the
        // CRLF that sendFile writes after the file content, so both are counted before the file
        // size is added.
        baos.write("\r\n".getBytes());

        // required
        baos.write("\r\n".getBytes());

        // add the file
        File file = new File(fileName);
        logger.debug("File size is = " + file.length());

        // Counts the file part exactly as sendFile writes it: the boundary and Content-Disposition
        // lines (with the same path as filename), the Content-Type line, two CRLFs and the file
        // bytes. For a 10,000-byte file the result is the header length plus 4 plus 10,000.
        // File.length returns 0 for a missing file; uploadFile checks that the file exists before
        // this runs.
        return baos.size() + file.length();
    }

    /**
     * Calculate the length of the content and write the form fields
     * @param itemID ID of the item to commit
     * @param filePath Path to the file to send
     * @param baos Output stream to which the form fields are written
     * @return Length of the content
     * @throws Exception Various I/O related exceptions
     */
    private long getContentLength(String itemID, String filePath,
            OutputStream baos) throws Exception {
        String rcptField = createField("rcpt", "");
        baos.write(rcptField.getBytes());

        String bidField = createField("bid", itemID);
        baos.write(bidField.getBytes());

        String pdfField = createField("pdf_mark", "false");
        baos.write(pdfField.getBytes());

        String allFields = rcptField + bidField + pdfField;

        // The returned total must equal every byte written to the connection. That is the three
        // form fields held in baos, then the file part counted by getFileContentLength, then
        // BoundaryEnd and a CRLF written after sendFile. The length is used both for fixed-length
        // streaming and for the Content-Length header, so anything added to or changed in the
        // upload body must be added here too. The fields and BoundaryEnd are counted as string
        // characters, which equals their byte count only while they are single-byte in the
        // platform's default charset.
        return (allFields + BoundaryEnd + "\r\n").length() + getFileContentLength(filePath);
    }

    /**
     * An internal utility method used to send the file to the upload URL
     * @param fileName A local download endpoint
     * @param dataStream The output stream to which the file will be redirected
     * @throws Exception Thrown when error occurs
     */
    private void sendFile(String fileName, DataOutputStream dataStream)
            throws Exception {
        /*
        --Boundary
        Content-Disposition: form-data; name="fname"; filename="filename.txt"
        Content-Type: contentType

        BINARY CONTENT
        */
        String contentType = "application/octet-stream";

        // This header must stay byte-for-byte identical to the one in getFileContentLength, which
        // counts it in advance. The filename attribute is the path exactly as passed in, not just
        // its last component.
        String fileHeader =
                "--" + Boundary + "\r\n" +
                "Content-Disposition: form-data; name=\"fname\"; filename=\"" +
                fileName + "\"\r\n";
        dataStream.write((fileHeader +
                "Content-Type: " + contentType + "\r\n").getBytes());

        // required
        dataStream.write("\r\n".getBytes());

        // add the file
        try (FileInputStream inputStream = new FileInputStream(new File(fileName))) {
            byte[] buffer = new byte[BufferSize];
            int bytesRead = 0;
            // Reads in BufferSize chunks, so memory use stays the same whatever the file size.
            while ((bytesRead = inputStream.read(buffer, 0, BufferSize)) != -1) {
                dataStream.write(buffer, 0, bytesRead);
            }
        }

        // required
        dataStream.write("\r\n".getBytes());
    }

    /**
     * Utility method used to create a MIME field
     * @param fieldName Name of the field
     * @param fieldValue Value of the field
     * @return MIME field as a string
     */
    private String createField(String fieldName, String fieldValue) {
        String start =
                "--" + Boundary + "\r\n" +
                "Content-Disposition: form-data; name=\"" + fieldName + "\"\r\n";
        // Produces a boundary line, a Content-Disposition line, a blank line, the value and a
        // CRLF. For example, createField("bid", "42") ends with "\r\n\r\n42\r\n". An empty value,
        // as used for rcpt, still yields an empty value line.
        return start + "\r\n" + fieldValue + "\r\n";
    }

    /**
     * Static class initializer used to setup the logger
     */
    static {
        // Runs when the class loads, before main or any constructor, so the static logger is set
        // before any method uses it. main adds a second console appender to the root logger and
        // lowers its level to DEBUG.
        Logger.getRootLogger().addAppender(new ConsoleAppender(new SimpleLayout()));
        Logger.getRootLogger().setLevel(Level.INFO);
        logger = Logger.getLogger(LantaNixDPI.class.getSimpleName());
    }

    /**
     * Filter used when requesting the list of items
     */
    public enum Filter {
        /**
         * The constant names are sent to the server verbatim as the filter value, so renaming one
         * changes the request.
         */
        all,
        expired,
        unexpired
    }
}
