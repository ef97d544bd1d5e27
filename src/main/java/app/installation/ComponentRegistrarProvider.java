package app.installation;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.InvalidRegistrarException;
import com.google.firebase.inject.Provider;

import java.lang.reflect.InvocationTargetException;

/**
 * kind 0 builds a new installation store (an Action of kind 5) on every call; kind 1 loads a
 * registrar class by name; any other kind returns the stored registrar as is.
 */
public final class ComponentRegistrarProvider implements Provider {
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
            return new Action((FirebaseApp) this.value);
         case 1: {
            String className = (String) this.value;
            ComponentRegistrar registrar = null;
            try {
               Class<ComponentRegistrar> registrarType = ComponentRegistrar.class;
               // The class must implement ComponentRegistrar and have an accessible no-arg
               // constructor. A missing class yields null; every other failure throws
               // InvalidRegistrarException with the cause attached.
               Class loaded = Class.forName(className);
               if (!registrarType.isAssignableFrom(loaded)) {
                  throw new InvalidRegistrarException("Class " + className
                        + " is not an instance of com.google.firebase.components.ComponentRegistrar");
               }
               registrar = (ComponentRegistrar) loaded.getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
               // a registrar class that is not on the classpath yields null
            } catch (IllegalAccessException e) {
               throw new InvalidRegistrarException("Could not instantiate " + className + ".", e);
            } catch (InstantiationException e) {
               throw new InvalidRegistrarException("Could not instantiate " + className + ".", e);
            } catch (NoSuchMethodException e) {
               throw new InvalidRegistrarException("Could not instantiate " + className, e);
            } catch (InvocationTargetException e) {
               throw new InvalidRegistrarException("Could not instantiate " + className, e);
            }
            return registrar;
         }
         default:
            return (ComponentRegistrar) this.value;
      }
   }
}
