/*
 * Tests PKCS12Pfx: building a PFX from a user private key, a user certificate and a CA
 * certificate, encoding it under a password, and reading it back with this library and with the
 * BouncyCastle and SUN PKCS12 keystores. The instance fields are built in declaration order: the
 * key pairs first, then root from caKeys, then user through cert(), which reads userKeys and root,
 * so those fields must stay above user. Later tests cover the create overloads, file I/O, updates
 * and password change, application certificates and domain keys. Most of these are checked after
 * an encode and decode through reread.
 */
package com.dalrinex.fcw.jcrypto;

import static com.dalrinex.fcw.jcrypto.CertificateTest.*;
import static com.dalrinex.fcw.jcrypto.EngineTest.refuses;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PKCS12PfxTest {
    /**
     * Both passwords are at least ten characters, the length newPasswordsNeedTenCharacters shows a
     * new password needs; PW2 plays the wrong password or the new one.
     */
    static final String PW = "pass-Word1!", PW2 = "0ther_pass#word";
    /**
     * APP and EXTRA serve as application-entry identifiers and as the extra argument of
     * getDomainKey; D is a domain ID and also the data signed in one test.
     */
    static final byte[] APP = "app".getBytes(), EXTRA = { 7 }, D = "d.test".getBytes();
    final KeyPairGenerator caKeys = pair(AlgorithmType.ECC), userKeys = pair(AlgorithmType.ECC);
    final Certificate root = root(caKeys), user = cert("CN=User");

    /**
     * Declares FCWJniException because the field initialisers can throw it, and Java requires the
     * constructor to declare it.
     */
    PKCS12PfxTest() throws FCWJniException {
    }

    Certificate cert(String dn) throws FCWJniException {
        // Every certificate from cert has userKeys' public key and serial 2, is issued by root
        // with caKeys, and differs only in its subject.
        Certificate c = new Certificate(userKeys.getPubKey(), NOW, LATER, new byte[] { 2 }, new DistinguishedName(dn),
                root);
        c.setAuthKeyID(root, Certificate.KEY_ID);
        c.generate(caKeys.getPrikey(), AlgorithmType.SHA256);
        return c;
    }

    PKCS12Pfx full() throws FCWJniException {
        PKCS12Pfx pfx = new PKCS12Pfx();
        // The four-argument create takes the private key, the user certificate, the CA certificate
        // and the password.
        pfx.create(userKeys.getPrikey(), user, root, PW);
        return pfx;
    }

    /**
     * Encoding under pw and decoding into a new object checks the state that survives the DER
     * form, not just the in-memory one.
     */
    static PKCS12Pfx reread(PKCS12Pfx pfx, String pw) throws FCWJniException {
        PKCS12Pfx copy = new PKCS12Pfx();
        copy.decode(pfx.encode(pw));
        return copy;
    }

    static DomainKey domainKey(byte[] domain, int counter) {
        DomainKey k = new DomainKey();
        // The key bytes, the counter and the one-byte key ID all come from counter, so keys built
        // with different counters differ in those fields.
        k.create(("key of " + counter).getBytes(), counter, domain, new byte[] { (byte) counter }, NOW, LATER,
                DomainKey.DK_USAGE_GENERALPROTECT);
        return k;
    }

    /**
     * Byte arrays go through Arrays.toString so that List.equals compares contents, not array
     * identity.
     */
    static List<Object> fields(DomainKey k) {
        return List.of(Arrays.toString(k.getDomainKey()), k.getCounter(), Arrays.toString(k.getDomainID()),
                Arrays.toString(k.getKeyID()), k.getStartDate(), k.getExpireDate(), k.getUsage());
    }

    @Test
    void encodesAPfxThatBouncyCastleReadsAndDecodesIt() throws Exception {
        PKCS12Pfx pfx = full();
        pfx.addApp(root, APP);
        byte[] der = pfx.encode(PW);
        KeyStore store = KeyStore.getInstance("PKCS12", "BC");
        store.load(new ByteArrayInputStream(der), PW.toCharArray());
        // The first alias is taken to be the key entry, holding the private key and its chain.
        String alias = store.aliases().nextElement();
        assertArrayEquals(userKeys.getPrikey().encode(), store.getKey(alias, PW.toCharArray()).getEncoded());
        java.security.cert.Certificate[] chain = store.getCertificateChain(alias);
        assertArrayEquals(user.encode(), chain[0].getEncoded());
        // The chain lists the user certificate first and then the root.
        assertArrayEquals(root.encode(), chain[1].getEncoded());
        // BouncyCastle refuses the wrong password with an IOException, so the MAC or encryption
        // truly depends on PW.
        assertThrows(IOException.class, () -> KeyStore.getInstance("PKCS12", "BC")
                .load(new ByteArrayInputStream(der), PW2.toCharArray()));

        PKCS12Pfx copy = new PKCS12Pfx();
        copy.decode(der);
        assertArrayEquals(userKeys.getPrikey().encode(), copy.getMyPriKey(PW).encode());
        assertArrayEquals(user.encode(), copy.getMyCert(PW).encode());
        assertArrayEquals(root.encode(), copy.getCACert().encode());
        assertThrows(FCWJniException.class, () -> copy.getMyPriKey(PW2));
        assertThrows(FCWJniException.class, () -> copy.getMyCert(PW2));
        // Truncating to 40 bytes makes decode throw.
        assertThrows(FCWJniException.class, () -> copy.decode(Arrays.copyOf(der, 40)));
    }

    @Test
    void readsAPfxTheJdkWrites() throws Exception {
        // Here the JDK's SUN provider writes the PFX, so decode is checked against a file this
        // library did not produce.
        KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
        // load(null, null) creates an empty keystore, which setKeyEntry requires.
        store.load(null, null);
        store.setKeyEntry("me", KeyFactory.getInstance("EC").generatePrivate(
                new PKCS8EncodedKeySpec(userKeys.getPrikey().encode())), PW.toCharArray(),
                new java.security.cert.Certificate[] { jdk(user.encode()), jdk(root.encode()) });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, PW.toCharArray());
        PKCS12Pfx pfx = new PKCS12Pfx();
        pfx.decode(out.toByteArray());
        assertThrows(FCWJniException.class, () -> pfx.getMyCert(PW2));
        Certificate cert = pfx.getMyCert(PW);
        assertArrayEquals(user.encode(), cert.encode());
        Signature s = new Signature();
        // The decoded private key signs and the decoded certificate's public key verifies, so the
        // two match.
        byte[] sig = s.doSign(AlgorithmType.SHA256, AlgorithmType.ECC, pfx.getMyPriKey(PW), D);
        assertTrue(s.doVerify(AlgorithmType.SHA256, AlgorithmType.ECC, cert.getPublicKey(), D, sig));
        assertArrayEquals(root.encode(), pfx.getCACert().encode());
    }

    @Test
    void createOverloadsAndFiles(@TempDir Path dir) throws Exception {
        PKCS12Pfx pfx = new PKCS12Pfx();
        // The three-argument create stores no CA certificate, so getCACert on the read-back copy
        // throws.
        pfx.create(userKeys.getPrikey(), user, PW);
        String file = dir.resolve("my.pfx").toString();
        pfx.encodeFile(file, PW);
        PKCS12Pfx read = new PKCS12Pfx();
        read.decodeFile(file);
        assertArrayEquals(user.encode(), read.getMyCert(PW).encode());
        assertThrows(FCWJniException.class, read::getCACert);

        // Calling create(root, PW) on the same object leaves only a CA certificate, and
        // getMyPriKey then throws.
        pfx.create(root, PW);
        assertArrayEquals(root.encode(), reread(pfx, PW).getCACert().encode());
        assertThrows(FCWJniException.class, () -> pfx.getMyPriKey(PW));

        DomainKey key = domainKey(D, 3);
        // create(DomainKey, pw) stores one domain key, found again at index 0 under D.
        pfx.create(key, PW);
        assertEquals(fields(key), fields(reread(pfx, PW).getDomainKey(D, EXTRA, PW, 0)));
        // "short1" is also refused as a password here.
        assertThrows(FCWJniException.class, () -> pfx.create(key, "short1"));
        assertThrows(FCWJniException.class, () -> read.decodeFile(dir.resolve("none").toString()));
    }

    @Test
    void updatesAndChangesThePassword() throws Exception {
        PKCS12Pfx pfx = full();
        KeyPairGenerator other = pair(AlgorithmType.RSA);
        Certificate renewed = cert("CN=Renewed"), ca = root(other);
        // Updates to the private key and the user certificate take the current password;
        // updateCACert takes none.
        pfx.updateMyPriKey(other.getPrikey(), PW);
        pfx.updateMyCert(renewed, PW);
        pfx.updateCACert(ca);
        assertThrows(FCWJniException.class, () -> pfx.updateMyCert(user, PW2));
        pfx.changePassword(PW, PW2);
        // After changePassword, PW no longer opens the key, and a second change from PW also
        // throws.
        assertThrows(FCWJniException.class, () -> pfx.getMyPriKey(PW));
        assertThrows(FCWJniException.class, () -> pfx.changePassword(PW, PW2));
        PKCS12Pfx copy = reread(pfx, PW2);
        assertArrayEquals(other.getPrikey().encode(), copy.getMyPriKey(PW2).encode());
        assertArrayEquals(renewed.encode(), copy.getMyCert(PW2).encode());
        assertArrayEquals(ca.encode(), copy.getCACert().encode());
        // Encoding under the old password is refused too.
        assertThrows(FCWJniException.class, () -> pfx.encode(PW));
    }

    @Test
    void newPasswordsNeedTenCharacters() {
        // "short1" has six characters, below the ten-character minimum, and the refusal names the
        // length.
        refuses("Invalid Password Length", () -> full().changePassword(PW, "short1"));
    }

    @Test
    void keepsApplicationCertificates() throws Exception {
        PKCS12Pfx pfx = full();
        Certificate app2 = cert("CN=App");
        // addApp keys the entry by the given bytes, and getApp with a null extra finds it.
        pfx.addApp(user, APP);
        assertArrayEquals(user.encode(), pfx.getApp(APP, null).encode());
        // A second addApp under the same ID throws; updateApp replaces the entry instead and
        // records EXTRA.
        assertThrows(FCWJniException.class, () -> pfx.addApp(app2, APP));
        pfx.updateApp(app2, PW, APP, EXTRA);
        // updateApp throws with the wrong password or an unknown ID.
        assertThrows(FCWJniException.class, () -> pfx.updateApp(user, PW2, APP, null));
        assertThrows(FCWJniException.class, () -> pfx.updateApp(user, PW, EXTRA, null));
        PKCS12Pfx copy = reread(pfx, PW);
        assertArrayEquals(app2.encode(), copy.getApp(APP, EXTRA).encode());
        // After the update, the entry is found with EXTRA but not with null.
        assertThrows(FCWJniException.class, () -> copy.getApp(APP, null));

        copy.addApp(user, EXTRA);
        // delApp with true deletes by ID; with false it deletes by the certificate's encoding.
        copy.delApp(APP, true);
        assertThrows(FCWJniException.class, () -> copy.getApp(APP, EXTRA));
        assertArrayEquals(user.encode(), copy.getApp(EXTRA, null).encode());
        copy.delApp(user.encode(), false);
        assertThrows(FCWJniException.class, () -> copy.getApp(EXTRA, null));
        // Deleting an entry that is already gone throws in both forms.
        assertThrows(FCWJniException.class, () -> copy.delApp(APP, true));
        assertThrows(FCWJniException.class, () -> copy.delApp(user.encode(), false));
    }

    @Test
    void keepsDomainKeysByDomainAndIndex() throws Exception {
        PKCS12Pfx pfx = full();
        DomainKey k1 = domainKey(D, 1), k2 = domainKey(D, 2), other = domainKey("e.test".getBytes(), 5);
        // k1, then a key of another domain, then k2: indices count within one domain, so k2 is
        // index 1 under D although it was added third.
        pfx.addDomainKey(k1, PW);
        pfx.addDomainKey(other, PW);
        pfx.addDomainKey(k2, PW);
        // Adding k1 again with PW2 throws.
        assertThrows(FCWJniException.class, () -> pfx.addDomainKey(k1, PW2));
        PKCS12Pfx copy = reread(pfx, PW);
        assertEquals(fields(k2), fields(copy.getDomainKey(D, EXTRA, PW, 1)));
        assertThrows(FCWJniException.class, () -> copy.getDomainKey(D, EXTRA, PW2, 0));
        assertThrows(FCWJniException.class, () -> copy.getDomainKey(D, EXTRA, PW, 2));

        // Deleting index 0 removes k1 and moves k2 down to index 0.
        copy.deleteDomainKey(D, 0, PW);
        PKCS12Pfx after = reread(copy, PW);
        assertEquals(fields(k2), fields(after.getDomainKey(D, EXTRA, PW, 0)));
        assertThrows(FCWJniException.class, () -> after.getDomainKey(D, EXTRA, PW, 1));
        // The two-argument deleteDomainKey removes the remaining key of D, and a second call finds
        // nothing and throws.
        after.deleteDomainKey(D, PW);
        assertThrows(FCWJniException.class, () -> after.getDomainKey(D, EXTRA, PW, 0));
        assertThrows(FCWJniException.class, () -> after.deleteDomainKey(D, PW));
        // The key of the other domain survives both deletions.
        assertEquals(fields(other), fields(reread(after, PW).getDomainKey("e.test".getBytes(), EXTRA, PW, 0)));
    }
}
