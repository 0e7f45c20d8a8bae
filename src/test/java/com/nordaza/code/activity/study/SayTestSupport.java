package com.nordaza.code.activity.study;

import android.os.Looper;

import com.nordaza.code.TestApp;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.AudioController;
import com.nordaza.server.Store;
import com.nordaza.server.StubServer;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The sentence screens' test setting: a logged-in student, a chosen book, an unpacked unit, audio and a microphone. */
class SayTestSupport {
    /** Each reference recording lasts this long. */
    static final int AUDIO_MS = 400;
    static StubServer server;
    /** The screens a test opened: their tickers must not outlive it. */
    static final List<BaseSayActivity> opened = new ArrayList<BaseSayActivity>();

    /** Logs in student01, chooses the book and unpacks the stand-in's unit package as the unit list does. */
    static void setUp(String bookId, int unitId) throws IOException {
        server = TestApp.startServer();
        TestApp.login("student01");
        TestApp.setStatic(Token.class, "token", null);
        NetBookModel book = new NetBookModel();
        book.id = bookId;
        book.name = "book " + bookId;
        book.type = "0";
        NetBookModel.saveChooseBookMsg(book);
        File target = new File(KutingshuoLibrary.getInstance().getRootPath() + "curriculum_11_book_" + bookId + "_unit_" + unitId);
        target.mkdirs();
        for (File f : new File(Store.findDataDir(), "zips/unit_" + unitId).listFiles()) {
            Files.copy(f.toPath(), new File(target, f.getName()).toPath());
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(AUDIO_MS, 0));
        voice(true);
        AudioController.reset();
        AudioController.setListener(null);
        BaseActivity.setMode(-1);
    }

    /** The microphone hears a loud voice, or silence. */
    static void voice(boolean loud) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes; i++) {
                    // 16-bit samples alternating +8000 / -8000
                    audioData[offsetInBytes + i] = !loud ? 0 : (byte) (i % 4 == 0 ? 0x40 : i % 4 == 1 ? 0x1f : i % 4 == 2 ? 0xc0 : 0xe0);
                }
                return sizeInBytes;
            }
        });
    }

    /** Lets the reference audio play to its end. */
    static void playToEnd() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AUDIO_MS + 50));
    }

    static <T extends BaseSayActivity> ActivityController<T> opened(ActivityController<T> controller) {
        opened.add(controller.get());
        return controller;
    }

    static void tearDown() {
        for (BaseSayActivity a : opened) {
            if (a.progressTimer != null) {
                a.progressTimer.cancel();
                a.progressTimer = null;
            }
        }
        opened.clear();
        KutingshuoLibrary.getInstance().resetRecorder();
        AudioController.stop();
        TestApp.stopServer();
    }
}
