/*
 * Static client methods that each send one named operation to the service registered as
 * LEAccessServer and return its typed result. Every method first calls init, which builds the
 * shared BaseCommandHandler once. It then packs its arguments into a list in a fixed order and
 * hands the operation name and list to the inherited serviceInteraction. List order is the only
 * link between an argument and its meaning, so adding, removing or reordering items changes what
 * the receiving side reads. Results are cast to the declared type, so a reply of another type
 * raises ClassCastException in the caller.
 */
package com.garvilia.leaccess.domain;

import com.garvilia.client.BaseClient;
import com.garvilia.client.BaseCommandHandler;
import com.garvilia.client.BaseException;
import com.garvilia.leaccess.api.LEAccessHelper;
import com.garvilia.service.transport.ServiceRequest;
import com.garvilia.service.transport.ServiceResponse;
import com.garvilia.tk.TKTalon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;

public class LEAccessClient extends BaseClient {

    private static Logger log = Logger.getLogger(LEAccessClient.class);

    /**
     * Gives each instance its own request and response objects; init hands one such instance to
     * the command handler.
     */
    public LEAccessClient() {
        serviceRequest = new ServiceRequest();
        serviceResponse = new ServiceResponse();
    }

    public static void init() {
        // The inherited flag makes init run its body once: the first call creates the handler, and
        // later calls from any send method do nothing.
        if (!isInitalized) {
            cmdHandler = new BaseCommandHandler("LEAccessServer", new LEAccessClient());
            isInitalized = true;
        }
    }

    /**
     * Sends user then password, and casts the reply to a list.
     */
    @SuppressWarnings("unchecked")
    public static List<Object> sendAuthorizeUser(String user, String pass) throws BaseException {
        init();

        List<Object> requestitems = new ArrayList<Object>();
        requestitems.add(user);
        requestitems.add(pass);

        return ((List<Object>)serviceInteraction("AuthorizeUser", requestitems));
    }

    @SuppressWarnings("unchecked")
    public static List<Object> sendGetConfigurationData() throws BaseException {
        init();

        List<Object> requestitems = new ArrayList<Object>();

        return ((List<Object>)serviceInteraction("GetConfigurationData", requestitems));
    }

    public static Object sendGetMBUser(String user, String oneGroup) throws BaseException {
        init();

        List<Object> requestitems = new ArrayList<Object>();
        requestitems.add(user);
        // This overload always sends includeGroups as FALSE and adds a fourth item, TRUE, which
        // the three-argument overload does not send.
        requestitems.add(Boolean.FALSE);
        requestitems.add(oneGroup);
        requestitems.add(Boolean.TRUE);

        return (serviceInteraction("GetMBUser", requestitems));
    }

    public static Object sendGetMBUser(String user, Boolean includeGroups, String oneGroup) throws BaseException {
        init();

        List<Object> requestitems = new ArrayList<Object>();
        requestitems.add(user);
        // Three items only, with the caller choosing includeGroups.
        requestitems.add(includeGroups);
        requestitems.add(oneGroup);

        return (serviceInteraction("GetMBUser", requestitems));
    }

    public static Object sendDownloadTPFilesFromMB() throws BaseException {
        init();

        List<Object> requestitems = new ArrayList<Object>();

        // Declared to return Object but cast to String, so a reply of any other type fails here.
        return ((String)serviceInteraction("GetTPFilesFromMB", requestitems));
    }


    public static Object sendDownloadLEINChoicesFilesFromMB() throws BaseException {
        init();

        List<Object> requestitems = new ArrayList<Object>();

        // Same String cast as the previous method.
        return ((String)serviceInteraction("GetLEINChoicesFilesFromMB", requestitems));
    }

    public static String sendResetUserPassword(String user, String oldpassword, String newpassword) throws BaseException {
        init();

        List<Object> requestitems = new ArrayList<Object>();
        requestitems.add(user);
        requestitems.add(oldpassword);
        requestitems.add(newpassword);

        // Items are user, old password, new password in that order; swapping the last two would
        // swap their roles on the receiving side.
        return ((String)serviceInteraction("ResetUserPassword", requestitems));
    }

    public static String sendResetUserPasswordAuto(String user, String email) throws BaseException {
        init();

        List<Object> requestitems = new ArrayList<Object>();
        requestitems.add(user);
        requestitems.add(email);

        return ((String)serviceInteraction("ResetUserPasswordAuto", requestitems));
    }

    public static String sendResetUserEmail(String user, String email) throws BaseException {
        init();

        List<Object> requestitems = new ArrayList<Object>();
        requestitems.add(user);
        requestitems.add(email);

        return ((String)serviceInteraction("ResetUserEmail", requestitems));
    }

    public static Boolean sendDisableUser(String user) throws BaseException {
        init();

        List<Object> requestitems = new ArrayList<Object>();
        requestitems.add(user);

        // Returns the Boolean as received, so a null reply reaches the caller as null.
        return ((Boolean)serviceInteraction("DisableUser", requestitems));
    }

    public static Object sendLEINQueryRequest(String user, String pass, LEAccessI leaccess, UUID queryID) throws BaseException {
        log.info("Initialized in sendLEINQueryRequest Function ------------ just before init()");
        init();

        List<Object> requestitems = new ArrayList<Object>();
        log.info("Initialized in sendLEINQueryRequest Function");

        requestitems.add(user);
        requestitems.add(pass);
        requestitems.add(leaccess);
        requestitems.add(queryID);

        // The password is masked, but leaccess.getQueryString() is called here, so the query
        // string is built once for this log before sending. A null leaccess throws
        // NullPointerException before anything is sent.
        log.info("Items ADDED - " + user +"/"+"****"+"/"+leaccess.getAgency() +"/"+ leaccess.getQueryString() +"/"+ leaccess.getRequestor() +"/"+ leaccess.getOperator() + "/"+ queryID);

        return (serviceInteraction("GetLeinInfo", requestitems));
    }

    public static Object sendLEINQueryRequest(TKTalon tk, LEAccessI leaccess, UUID queryID) throws BaseException {
        log.info("Initialized in sendLEINQueryRequest Function ------------ just before init()");
        init();

        List<Object> requestitems = new ArrayList<Object>();

        // The TKTalon takes the place of the user and password pair, giving three items instead of
        // four, under a different operation name.
        requestitems.add(tk);
        requestitems.add(leaccess);
        requestitems.add(queryID);

        // tk must be non-null, since its user name is read for this log line.
        log.info("Items ADDED - " + tk.getUserName() +"/"+"****"+"/"+leaccess.getAgency() +"/"+ leaccess.getQueryString() +"/"+ leaccess.getRequestor() +"/"+ leaccess.getOperator() + "/"+ queryID);

        return (serviceInteraction("GetLeinInfoWithTK", requestitems));
    }

    @SuppressWarnings("unchecked")
    public static Map sendOperatorInfoRequest(String user, String pass) throws BaseException {
        init();

        List<Object> requestitems = new ArrayList<Object>();

        requestitems.add(user);
        requestitems.add(pass);

        // Raw Map cast; key and value types are not checked.
        return ((Map)serviceInteraction("GetOperatorInfo", requestitems));
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> sendGetTPDestinationsRequest(String user, String pass) throws BaseException {
        init();

        List<Object> requestitems = new ArrayList<Object>();

        requestitems.add(user);
        requestitems.add(pass);

         // The generic cast is unchecked, so wrong key or value types surface only when entries
         // are read.
         return ((Map<String, String>)serviceInteraction("GetTPDestinations", requestitems));
    }

    public static boolean sendSetTPDestinationsRequest(String user, String pass, String dests) throws BaseException {
        init();

        List<Object> requestitems = new ArrayList<Object>();

        requestitems.add(user);
        requestitems.add(pass);
        requestitems.add(dests);

        // Unboxing the Boolean reply into a boolean throws NullPointerException if the reply is
        // null.
        return ((Boolean)serviceInteraction("SetTPDestinations", requestitems));
    }

    public static LEAImageResponse sendGetTPImage(String user, String pass, LEAImageResponse imageResponse) throws BaseException {
        init();

        List<Object> requestitems = new ArrayList<Object>();
        requestitems.add(user);
        requestitems.add(pass);
        // The image response object itself travels as the third item; the method returns whatever
        // object comes back, cast to LEAImageResponse.
        requestitems.add(imageResponse);

        return ((LEAImageResponse)serviceInteraction("GetTPImage", requestitems));
    }

    public static boolean sendSetMatrixPattern(String user, String pattern, String oneGroup) throws BaseException {
        init();

        List<Object> requestitems = new ArrayList<Object>();
        requestitems.add(user);
        requestitems.add(pattern);
        requestitems.add(oneGroup);

        // Same unboxing as sendSetTPDestinationsRequest, so a null reply throws
        // NullPointerException.
        return ((Boolean)serviceInteraction("SetMatrixPattern", requestitems));
    }

    public static TKTalon sendGetTK() throws BaseException {
        init();

        List<Object> requestitems = new ArrayList<Object>();

        // No arguments are sent; the reply is cast to TKTalon.
        return ((TKTalon)serviceInteraction("GetTK", requestitems));

    }

    public static LEAccessHelper sendGetConfiguredLEAccessHelper(String user, String password) throws BaseException {
        init();

        List<Object> requestitems = new ArrayList<Object>();
        requestitems.add(user);
        requestitems.add(password);
        

        // The reply is cast to LEAccessHelper, so any other reply type raises ClassCastException.
        return ((LEAccessHelper)serviceInteraction("GetConfiguredLEAccessHelper", requestitems));

    }
}
