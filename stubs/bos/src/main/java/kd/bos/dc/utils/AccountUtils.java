// Stand-in for the host platform's data center registry: accounts the start or a test registers.
package kd.bos.dc.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dc.api.model.Account;

public class AccountUtils {
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();

    private AccountUtils() {
    }

    /** Registers a data center; an unregistered one is named by its id. */
    public static void putAccount(Account account) {
        ACCOUNTS.put(account.getAccountId(), account);
    }

    public static Account getAccountById(String accountId) {
        Account account = accountId == null ? null : ACCOUNTS.get(accountId);
        return account != null ? account : new Account(accountId, accountId);
    }
}
