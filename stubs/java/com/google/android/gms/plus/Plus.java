// Stand-in for Google Play services' Plus (not served by any registry): the Plus API token and
// scope a GoogleApiClient is built with, AccountApi (the signed-in device account's name,
// clearing or revoking the chosen default account) and PeopleApi (a Person named from the device
// account: the part of its name before '@').
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    private Plus() {
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.hasConnectedApi(API)) {
            throw new IllegalStateException("GoogleApiClient is not connected to Plus.API");
        }
    }

    public static final class Account {
        private Account() {
        }

        public String getAccountName(GoogleApiClient client) {
            checkConnected(client);
            return client.getAccountName();
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            client.clearDefaultAccount();
        }

        public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
            client.clearDefaultAccount();
            client.disconnect();
            return new PendingResult<Status>(new Status());
        }
    }

    public static final class People {
        private People() {
        }

        /** Null when the client did not ask for SCOPE_PLUS_LOGIN, as no profile was granted. */
        public Person getCurrentPerson(GoogleApiClient client) {
            checkConnected(client);
            if (!client.hasScope(SCOPE_PLUS_LOGIN)) {
                return null;
            }
            String name = client.getAccountName();
            int at = name.indexOf('@');
            return new Person(at > 0 ? name.substring(0, at) : name);
        }
    }
}
