package app.installation;

import app.core.HostApp;
import app.registrar.RegistrarException;
import app.registration.InstallationStore;
import app.supply.Supplier;

import com.google.firebase.components.ComponentRegistrar;

import java.lang.reflect.InvocationTargetException;

/**
 * kind 0 builds a new InstallationStore on every call; kind 1 loads a registrar class by name; any
 * other kind returns the stored registrar as is.
 */
public final class ComponentRegistrarProvider implements Supplier {
   private final int kind;
   private final Object value;

   public ComponentRegistrarProvider(Object value, int kind) {
      this.kind = kind;
      this.value = value;
   }

   @Override
   public final Object get() {
      switch (this.kind) {
         case 0:
            return new InstallationStore((HostApp) this.value);
         case 1: {
            String className = (String) this.value;
            ComponentRegistrar registrar = null;
            try {
               Class<ComponentRegistrar> registrarType = ComponentRegistrar.class;
               // The class must implement ComponentRegistrar and have an accessible no-arg
               // constructor. A missing class yields null; every other failure throws
               // RegistrarException with the cause attached.
               Class loaded = Class.forName(className);
               if (!registrarType.isAssignableFrom(loaded)) {
                  throw new RegistrarException("Class " + className
                        + " is not an instance of com.google.firebase.components.ComponentRegistrar");
               }
               registrar = (ComponentRegistrar) loaded.getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
               // a registrar class that is not on the classpath yields null
            } catch (IllegalAccessException e) {
               throw new RegistrarException(android.support.v4.media.a_2.n("Could not instantiate ", className, "."), e);
            } catch (InstantiationException e) {
               throw new RegistrarException(android.support.v4.media.a_2.n("Could not instantiate ", className, "."), e);
            } catch (NoSuchMethodException e) {
               throw new RegistrarException(android.support.v4.media.a_2.m("Could not instantiate ", className), e);
            } catch (InvocationTargetException e) {
               throw new RegistrarException(android.support.v4.media.a_2.m("Could not instantiate ", className), e);
            }
            return registrar;
         }
         default:
            return (ComponentRegistrar) this.value;
      }
   }
}
