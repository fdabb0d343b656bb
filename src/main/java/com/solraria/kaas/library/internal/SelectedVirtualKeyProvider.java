/*
 * Resolves the currently selected virtual key. The stored id is read from preferences and looked
 * up in the virtual key repository, and the first match is emitted as a Single. A missing
 * selection and any failed lookup both end as library exceptions rather than raw repository
 * errors.
 */
package com.solraria.kaas.library.internal;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.library.exception.NoSelectedVirtualKeyException;
import com.solraria.kaas.library.exception.VirtualKeyException;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.List;

import javax.inject.Inject;

public final class SelectedVirtualKeyProvider {

    @Inject
    public SelectedVirtualKeyProvider(KaasPreferences storage,
                               VirtualKeyRepository virtualKeyRepository
    ) {

        this.storage = storage;
        this.virtualKeyRepository = virtualKeyRepository;
    }

    public Single<VirtualKeyPrivate> getSelectedVirtualKey() {
        // The id is read on every call, so a selection changed after this object was built is
        // picked up.
        final String vendorKeyId = storage
                .getString(KaasPreferences.Key.SELECTED_VIRTUAL_KEY_ID, "0");

        // "0" is the default returned when no virtual key has been selected
        if (vendorKeyId.equals("0")) {
            return Single.error(new NoSelectedVirtualKeyException("Select one `VirtualKey` using `KaaS#selectVirtualKey()` first"));
        }

        // Errors from the repository and from toVirtualKey both go to toVirtualKeyError.
        return virtualKeyRepository
                .getVirtualKey(vendorKeyId)
                .map(SelectedVirtualKeyProvider::toVirtualKey)
                .onErrorResumeNext(SelectedVirtualKeyProvider::toVirtualKeyError);
    }

    /**
     * Keeps only the first element. An empty list makes get throw IndexOutOfBoundsException, which
     * the map step turns into an error that reaches toVirtualKeyError.
     */
    private static VirtualKeyPrivate toVirtualKey(List<VirtualKeyPrivate> virtualKeys) throws Exception {
        return virtualKeys.get(0);
    }

    /**
     * Throws instead of returning a source and ignores the incoming error, so the Single fails
     * with an error carrying a VirtualKeyException whatever the first cause was.
     */
    private static SingleSource<VirtualKeyPrivate> toVirtualKeyError(Throwable t) throws Exception {
        throw new VirtualKeyException("Selected VirtualKey no longer exists");
    }

    private final KaasPreferences storage;
    private final VirtualKeyRepository virtualKeyRepository;

}
