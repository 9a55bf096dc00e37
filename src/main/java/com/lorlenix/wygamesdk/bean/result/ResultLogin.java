package com.lorlenix.wygamesdk.bean.result;

import java.util.List;

/**
 * The server's answer to a login: status ("ok", "relogin" or an error), errmsg, the user and the
 * follow-up actions (bind a phone, real name, subscribe) it asks for.
 */
public class ResultLogin {

    public static class ResultLoginBody {
        private String status;
        private String errmsg;
        private ResultLoginUser user;
        private List<ResultLoginActions> actions;

        public String getStatus() {
            return status;
        }

        public String getErrmsg() {
            return errmsg;
        }

        public ResultLoginUser getUser() {
            return user;
        }

        public List<ResultLoginActions> getActions() {
            return actions;
        }
    }

    /**
     * created is "1" when the server made the account for this request.
     */
    public static class ResultLoginUser {
        private String id;
        private String name;
        private String password;
        private String token;
        private String created;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPassword() {
            return password;
        }

        public String getToken() {
            return token;
        }

        public String getCreated() {
            return created;
        }
    }

    /**
     * type is "mobile", "real_name" or "subscribe"; force "1" makes the step compulsory.
     */
    public static class ResultLoginActions {
        private String type;
        private String force;

        public String getType() {
            return type;
        }

        public String getForce() {
            return force;
        }
    }
}
