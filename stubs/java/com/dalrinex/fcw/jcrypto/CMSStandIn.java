package com.dalrinex.fcw.jcrypto;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;

/**
 * Stand-in for the native engine's CMS entries, shared by every CMS subclass: a CMS object's state
 * is a {@link Content}, encoded as a DER ContentInfo. Decoding hands the ContentInfo to the static
 * {@code decoded(ContentInfo)} of the subclass's stand-in (ClassStandIn), which gives its state.
 */
final class CMSStandIn {
    /** CMS content types in the order of the CMS.DATA .. CMS.AUTHENTICATED_ENVELOPED_DATA codes (1-8). */
    static final List<ASN1ObjectIdentifier> TYPES = Arrays.asList(CMSObjectIdentifiers.data,
            CMSObjectIdentifiers.signedData, CMSObjectIdentifiers.envelopedData, CMSObjectIdentifiers.digestedData,
            CMSObjectIdentifiers.encryptedData, CMSObjectIdentifiers.authenticatedData,
            CMSObjectIdentifiers.compressedData, CMSObjectIdentifiers.authEnvelopedData);

    /** A CMS object's state. */
    interface Content {
        /** The whole object as a ContentInfo. */
        ContentInfo contentInfo() throws FCWJniException;
    }

    private CMSStandIn() {
    }

    static byte[] JNICMSEncode(CMS self) throws FCWJniException {
        try {
            return Dispatcher.state(self, Content.class).contentInfo().getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new FCWJniException(e);
        }
    }

    static void JNICMSDecode(CMS self, byte[] message, int messageLength) throws FCWJniException {
        ContentInfo info;
        try {
            info = ContentInfo.getInstance(Arrays.copyOf(message, messageLength));
        } catch (RuntimeException e) {
            throw new FCWJniException("Invalid CMS encoding.", e);
        }
        if (self.getClass() == CMS.class) {
            Dispatcher.hold(self, (Content) () -> info);
            return;
        }
        // A subclass's constructor sets the content type it holds.
        if (!TYPES.get(self.contentType - 1).equals(info.getContentType()))
            throw new FCWJniException("Not a " + self.getClass().getSimpleName() + ": " + info.getContentType());
        try {
            Dispatcher.hold(self, Class.forName(self.getClass().getName() + "StandIn")
                    .getDeclaredMethod("decoded", ContentInfo.class).invoke(null, info));
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof FCWJniException f ? f : new FCWJniException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new FCWJniException(e);
        }
    }

    static void JNICMSEncodeFile(CMS self, String fileName) throws FCWJniException {
        Dispatcher.write(fileName, JNICMSEncode(self));
    }

    static void JNICMSDecodeFile(CMS self, String fileName) throws FCWJniException {
        byte[] message = Dispatcher.read(fileName);
        JNICMSDecode(self, message, message.length);
    }

    static int JNICMSGetContentType(CMS self) throws FCWJniException {
        return TYPES.indexOf(Dispatcher.state(self, Content.class).contentInfo().getContentType()) + 1;
    }

    static void JNICMSRelease(CMS self) {
        Dispatcher.release(self);
    }
}
