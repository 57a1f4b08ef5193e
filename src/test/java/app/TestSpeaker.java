package app;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for the handset's speaker in tests, where the machine has no sound device: a Java Sound
 * mixer whose clips play nothing and note each start by the length of the sound, in frames. The
 * game's sounds differ in length: destroy 800, launch 900, reflect 1000, newobject 1100, bomb 1200.
 */
public final class TestSpeaker extends MixerProvider {

    public static final Vector starts = new Vector();
    private static final Mixer.Info info = new Mixer.Info("test speaker", "tests", "plays nothing", "1") {
    };

    public static int count(int frames) {
        int count = 0;
        for (int i = 0; i < starts.size(); i++) {
            count += ((Long) starts.elementAt(i)).longValue() == frames ? 1 : 0;
        }
        return count;
    }

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {info};
    }

    public Mixer getMixer(Mixer.Info wanted) {
        return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class[] {Mixer.class}, new InvocationHandler() {
            public Object invoke(Object mixer, Method method, Object[] args) {
                String name = method.getName();
                if (name.equals("getMixerInfo")) {
                    return info;
                } else if (name.equals("isLineSupported")) {
                    return Boolean.valueOf(((Line.Info) args[0]).getLineClass() == Clip.class);
                } else if (name.equals("getLine")) {
                    return clip();
                } else if (name.equals("getSourceLineInfo") && args == null) {
                    return new Line.Info[] {new Line.Info(Clip.class)};
                }
                return empty(method.getReturnType());
            }
        });
    }

    private static Clip clip() {
        final long[] frames = new long[1];
        return (Clip) Proxy.newProxyInstance(Clip.class.getClassLoader(), new Class[] {Clip.class}, new InvocationHandler() {
            public Object invoke(Object clip, Method method, Object[] args) {
                if (method.getName().equals("open") && args != null && args[0] instanceof AudioInputStream) {
                    frames[0] = ((AudioInputStream) args[0]).getFrameLength();
                } else if (method.getName().equals("start")) {
                    starts.addElement(Long.valueOf(frames[0]));
                }
                return empty(method.getReturnType());
            }
        });
    }

    private static Object empty(Class type) {
        if (type == boolean.class) {
            return Boolean.FALSE;
        } else if (type == int.class) {
            return Integer.valueOf(0);
        } else if (type == long.class) {
            return Long.valueOf(0);
        } else if (type == float.class) {
            return Float.valueOf(0);
        } else if (type.isArray()) {
            return java.lang.reflect.Array.newInstance(type.getComponentType(), 0);
        }
        return null;
    }
}
