package com.lorlenix.wygamesdk.common;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.RealNameInfo;

/**
 * The game's listeners for events during the login: new accounts and real-name results.
 */
public class WyGame {
    public static IRegisterAccountListener sRegisterAccountListener;
    public static IResultRealName sIResultRealName;

    public interface IRegisterAccountListener {
        void onRegister(LoginInfo loginInfo);
    }

    public interface IResultRealName {
        void onSuccess(RealNameInfo realNameInfo);

        void onFail(String msg);
    }
}
