package kd.bos.dc.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dc.api.model.Account;
import kd.bos.host.Settings;

/** Stand-in for the host platform's account lookup: the accounts come from the eb.accounts setting. */
public class AccountUtils {

    public static List<Account> getAllAccountsOfCurrentEnv() {
        List<Account> accounts = new ArrayList<>();
        for (String pair : Settings.accounts().split(",")) {
            if (pair.trim().isEmpty()) {
                continue;
            }
            String[] parts = pair.trim().split(":");
            accounts.add(new Account(parts[0], parts.length > 1 ? parts[1] : parts[0]));
        }
        return accounts;
    }
}
