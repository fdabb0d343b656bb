/*
 * Copies the fields of a core VirtualKeyPrivate into a library VirtualKey, either one key at a
 * time or over a collection. convertAll calls convert for each element and keeps only the non-null
 * results, so null elements are dropped rather than mapped. The class holds no state.
 */
package com.solraria.kaas.library.mapper;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.Checks;
import com.solraria.kaas.library.external.VirtualKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.DateTime;

@Singleton
public final class VirtualKeyMapper {
	@Inject
	public VirtualKeyMapper() { }

    /**
     * Returns null for a null input. Otherwise it builds a new VirtualKey field by field, renaming
     * some on the way: for example, the shared device id becomes the vehicle id.
     */
    public final VirtualKey convert(VirtualKeyPrivate virtualKeyPrivate) {
        VirtualKey virtualKey = null;

        if (Checks.isNotNull(virtualKeyPrivate)) {
			virtualKey = new VirtualKey();
			virtualKey.setId(virtualKeyPrivate.getId());
			virtualKey.setActionsAllowedMask(virtualKeyPrivate.getClientDeviceActionsAllowed());
			virtualKey.setNumberOfActionsAllowed(virtualKeyPrivate.getClientDeviceNumberOfActionsAllowed());
			virtualKey.setBluetoothName(virtualKeyPrivate.getBluetoothName());
			virtualKey.setEnableUserAuthenticated(virtualKeyPrivate.isFlagClientDevicePublicKeyOnline());
			virtualKey.setSerialNumber(virtualKeyPrivate.getSerialNumber());
			virtualKey.setVehicleId(virtualKeyPrivate.getSharedDeviceId());
			virtualKey.setSharedDeviceModuleType(virtualKeyPrivate.getSharedDeviceModuleType());

			// Each validity date is wrapped in a Joda DateTime only when present, so a missing
			// date leaves that field unset on the VirtualKey.
			if (Checks.isNotNull(virtualKeyPrivate.getValidityEndDate()))
				virtualKey.setValidityEndDate(new DateTime(virtualKeyPrivate.getValidityEndDate()));

            if (Checks.isNotNull(virtualKeyPrivate.getValidityStartDate()))
                virtualKey.setValidityStartDate(new DateTime(virtualKeyPrivate.getValidityStartDate()));

			virtualKey.setVirtualKeyVersion(virtualKeyPrivate.getVirtualKeyVersion());
		}

		return virtualKey;
	}

	/**
	 * The collection itself must not be null. An empty collection gives an empty list.
	 */
	public final List<VirtualKey> convertAll(Collection<VirtualKeyPrivate> virtualKeysPrivate) {
		List<VirtualKey> virtualKeys = new ArrayList<>();

		for (VirtualKeyPrivate virtualKey : virtualKeysPrivate) {
			VirtualKey result = convert(virtualKey);

			if (Checks.isNotNull(result))
				virtualKeys.add(result);
		}

		return virtualKeys;
	}
}
