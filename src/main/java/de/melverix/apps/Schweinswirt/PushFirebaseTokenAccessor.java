/*
 * Empty subclass; all token handling is inherited from FirebaseInstanceIdService.
 */
package de.melverix.apps.Schweinswirt;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class PushFirebaseTokenAccessor extends FirebaseInstanceIdService {

}
