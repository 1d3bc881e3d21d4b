/*
 * Gathers several unrelated behaviours in one class, with the int h chosen at construction
 * deciding which ones act. Kind 1 answers message-type queries for u_2 subclasses through d and b,
 * kind 11 yields a status built directly in a, and other kinds take the shared defaults or throw.
 * The i1_2 callbacks are all empty, so any instance can be passed as a listener that does nothing.
 * Static helpers sit beside the instance logic: f merges two b0_2 maps, h lazily creates the
 * shared instance i, and e fills an EncoderRegistrar with one encoder per type. j and k are fixed
 * shared instances of kinds 1 and 2, while i stays null until h is called.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import android.content.ComponentName;

import entries.EntryDetails;
import entries.EntryRecord;
import records.LogRecord;
import registration.EncoderRegistrar;
import reports.ReportRecord;
import sessionsByKey.ValueMapper;
import text.TextRecord;

public final class h_2 implements d0_2, ValueMapper, j2, i1_2 {
   /**
    * Shared kind-0 instance that stays null until h() runs, and is set at most once because h() is
    * synchronized and checks for null first.
    */
   public static h_2 i;
   /**
    * Kind 1 is the only kind whose d and b accept message classes, namely u_2 and its subclasses.
    */
   public static final h_2 j = new h_2(1);
   /**
    * For kind 2, d returns false for any class, b throws IllegalStateException, and a takes the
    * default branch.
    */
   public static final h_2 k = new h_2(2);
   // Selects which of the merged behaviours this instance provides.
   public final int h;

   /**
    * Empty, like c, g and r, so none of the i1_2 callbacks has any effect for any kind.
    */
   @Override
   public void a_3() {
   }

   @Override
   public d1_2 a() {
      // Only kind 11 builds the status with the constructor and an explicit leading 3. Every other
      // kind, including 0, 1 and 2, goes through the d1_2.b factory with the same code 6 and
      // message.
      switch (h) {
         case 11:
            return new d1_2(3, 6, "AICore service disconnected", null);
         default:
            {
               // Reading x1_2.r makes sure x1_2 is initialized.
               ComponentName serviceComponent = x1_2.r;
               return d1_2.b(6, "AICore service disconnected", null);
            }
      }
   }

   /**
    * Any int is accepted. Only 1 and 11 select distinct behaviour, and every other value falls
    * into the default branches of a, b and d.
    */
   public h_2(int kind) {
      h = kind;
   }

   /**
    * Merges o2 into o, both cast to b0_2, and returns the map that received the entries. o is
    * written in place only when its h flag is already set. An unflagged o is swapped for a fresh
    * empty b0_2 if it is empty, or for a new b0_2 built from it with h set to true, so putAll acts
    * on the new object and not on o. Example: unflagged o with 2 entries and a non-empty o2
    * returns a new flagged map, and o itself is not the object written to.
    */
   public static final b0_2 f(Object o, Object o2) {
      b0_2 first;
      b0_2 second;
      first = (b0_2)o;
      second = (b0_2)o2;
      // An empty o2 short-circuits before any copying, so o comes back as the same object even
      // when its h flag is false.
      if (second.isEmpty()) {
         return first;
      }
      if (!first.h) {
         if (first.isEmpty()) {
            first = new b0_2();
         } else {
            first = new b0_2(first);
            first.h = true;
         }
      }

      first.a();
      if (!second.isEmpty()) {
         first.putAll(second);
      }

      return first;
   }

   /**
    * Lazily creates the shared kind-0 instance. It is synchronized so that two threads calling it
    * together cannot each create one, and later calls leave the existing instance in place.
    */
   public static synchronized void h() {
      if (h_2.i == null) {
         h_2.i = new h_2(0);
      }
   }

   /**
    * Pairs each message type with the shared a instance of its encoder class, and vd supplies two
    * instances, c and b, for the last two types. Reading each encoder's static a field initializes
    * that encoder class first. Static blocks that register schemas with ProtoSchemaRegistry, as in
    * ha_2, hb, hc, hd and he, therefore run as part of this call if they have not run already.
    */
   public void e(EncoderRegistrar registrar) {
      registrar.register(gh.class, ma_2.a);
      registrar.register(ll.class, te.a);
      registrar.register(hh.class, na_2.a);
      registrar.register(kh.class, pa_2.a);
      registrar.register(ih.class, oa_2.a);
      registrar.register(jh.class, qa_2.a);
      registrar.register(xf.class, b9_2.a);
      registrar.register(wf.class, a9_2.a);
      registrar.register(tg.class, aa_2.a);
      registrar.register(hk.class, od.a);
      registrar.register(vf.class, z8_2.a);
      registrar.register(uf.class, y8_2.a);
      registrar.register(qi.class, yb.a);
      registrar.register(fm.class, t9_2.a);
      registrar.register(pg.class, w9.a);
      registrar.register(ng.class, s9_2.a);
      registrar.register(ri.class, zb.a);
      registrar.register(ek.class, ld.a);
      registrar.register(fk.class, md.a);
      registrar.register(dk.class, kd.a);
      registrar.register(oh.class, wa_2.a);
      registrar.register(em.class, i8_2.a);
      registrar.register(ph.class, xa_2.a);
      registrar.register(zi.class, hc.a);
      registrar.register(dj.class, kc.a);
      registrar.register(cj.class, jc.a);
      registrar.register(aj.class, ic.a);
      registrar.register(mj.class, tc.a);
      registrar.register(nj.class, uc.a);
      registrar.register(pj.class, wc.a);
      registrar.register(oj.class, vc.a);
      registrar.register(nh.class, va_2.a);
      registrar.register(qj.class, xc.a);
      registrar.register(rj.class, yc.a);
      registrar.register(sj.class, zc.a);
      registrar.register(tj.class, ad.a);
      registrar.register(xj.class, dd.a);
      registrar.register(wj.class, ed.a);
      registrar.register(lj.class, pc.a);
      registrar.register(xg.class, ga_2.a);
      registrar.register(jj.class, rc.a);
      registrar.register(ij.class, qc.a);
      registrar.register(kj.class, sc.a);
      registrar.register(gk.class, nd.a);
      registrar.register(rl.class, ze.a);
      registrar.register(jf.class, n8_2.a);
      registrar.register(gf.class, l8_2.a);
      registrar.register(ff.class, k8_2.a);
      registrar.register(hf.class, m8_2.a);
      registrar.register(lf.class, p8_2.a);
      registrar.register(kf.class, o8.a);
      registrar.register(mf.class, q8_2.a);
      registrar.register(nf.class, r8_2.a);
      registrar.register(of.class, s8_2.a);
      registrar.register(pf.class, t8_2.a);
      registrar.register(qf.class, u8_2.a);
      registrar.register(l6_2.class, e8_2.a);
      registrar.register(n6_2.class, g8_2.a);
      registrar.register(m6_2.class, f8_2.a);
      registrar.register(vg.class, ea_2.a);
      registrar.register(yf.class, c9_2.a);
      registrar.register(b5_2.class, p6_2.a);
      registrar.register(a5_2.class, q6_2.a);
      registrar.register(lg.class, q9_2.a);
      registrar.register(androidx.activity.c.class, r6_2.a);
      registrar.register(LogRecord.class, s6_2.a);
      registrar.register(n5_2.class, e7.a);
      registrar.register(m5_2.class, f7_2.a);
      registrar.register(e5_2.class, t6_2.a);
      registrar.register(c5_2.class, u6_2.a);
      registrar.register(s5.class, k7_2.a);
      registrar.register(r5_2.class, l7_2.a);
      registrar.register(w5_2.class, o7_2.a);
      registrar.register(v5_2.class, p7_2.a);
      registrar.register(ReportRecord.class, a8_2.a);
      registrar.register(i6_2.class, b8_2.a);
      registrar.register(y5.class, q7_2.a);
      registrar.register(x5_2.class, r7_2.a);
      registrar.register(a6_2.class, s7_2.a);
      registrar.register(z5_2.class, t7_2.a);
      registrar.register(zl.class, rd.a);
      registrar.register(sl.class, d9_2.a);
      registrar.register(wl.class, ua_2.a);
      registrar.register(vl.class, ta_2.a);
      registrar.register(tl.class, u9_2.a);
      registrar.register(yl.class, qd.a);
      registrar.register(xl.class, pd.a);
      registrar.register(am.class, sd.a);
      registrar.register(ul.class, ba_2.a);
      registrar.register(dm.class, bf.a);
      registrar.register(cm.class, cf.a);
      registrar.register(bm.class, af.a);
      registrar.register(jk.class, ud.a);
      registrar.register(ug.class, ca_2.a);
      registrar.register(yg.class, ha_2.a);
      registrar.register(ef.class, j8_2.a);
      registrar.register(qg.class, x9.a);
      registrar.register(wg.class, fa_2.a);
      registrar.register(mg.class, r9_2.a);
      registrar.register(ag.class, f9_2.a);
      registrar.register(bg.class, g9_2.a);
      registrar.register(zf.class, e9_2.a);
      registrar.register(cg.class, h9.a);
      registrar.register(ji.class, rb.a);
      registrar.register(k6_2.class, d8_2.a);
      registrar.register(j6_2.class, c8.a);
      registrar.register(mh.class, sa_2.a);
      registrar.register(lh.class, ra_2.a);
      registrar.register(z4_2.class, o6_2.a);
      registrar.register(ol.class, we.a);
      registrar.register(ql.class, ye.a);
      registrar.register(pl.class, xe.a);
      registrar.register(df.class, h8_2.a);
      registrar.register(tf.class, x8_2.a);
      registrar.register(sf.class, w8_2.a);
      registrar.register(rf.class, v8_2.a);
      registrar.register(ni.class, vb.a);
      registrar.register(pi.class, xb.a);
      registrar.register(oi.class, wb.a);
      registrar.register(l5_2.class, b7_2.a);
      registrar.register(k5_2.class, d7_2.a);
      registrar.register(si.class, ac.a);
      registrar.register(vi.class, dc.a);
      registrar.register(ti.class, bc.a);
      registrar.register(ui.class, cc.a);
      registrar.register(TextRecord.class, g7.a);
      registrar.register(o5_2.class, h7.a);
      registrar.register(fl.class, oe.a);
      registrar.register(el.class, ne.a);
      registrar.register(ml.class, ue.a);
      registrar.register(nl.class, ve.a);
      registrar.register(ej.class, lc.a);
      registrar.register(hj.class, oc.a);
      registrar.register(fj.class, mc.a);
      registrar.register(gj.class, nc.a);
      registrar.register(sg.class, z9_2.a);
      registrar.register(u5_2.class, m7_2.a);
      registrar.register(t5_2.class, n7.a);
      registrar.register(rg.class, y9_2.a);
      registrar.register(og.class, v9_2.a);
      registrar.register(wi.class, ec.a);
      registrar.register(yi.class, gc.a);
      registrar.register(xi.class, fc.a);
      registrar.register(q5_2.class, i7_2.a);
      registrar.register(p5_2.class, j7_2.a);
      registrar.register(di.class, lb.a);
      registrar.register(ei.class, mb.a);
      registrar.register(fi.class, nb.a);
      registrar.register(h5_2.class, x6.a);
      registrar.register(g5_2.class, y6_2.a);
      registrar.register(ai_2.class, ib.a);
      registrar.register(bi.class, jb.a);
      registrar.register(ci.class, kb.a);
      registrar.register(androidx.datastore.preferences.protobuf.j1_2.class, v6_2.a);
      registrar.register(f5_2.class, w6_2.a);
      registrar.register(gi.class, ob.a);
      registrar.register(hi.class, pb.a);
      registrar.register(ii.class, qb.a);
      registrar.register(j5_2.class, z6_2.a);
      registrar.register(i5_2.class, a7_2.a);
      registrar.register(cl.class, ke.a);
      registrar.register(bl.class, le.a);
      registrar.register(zg.class, ia.a);
      registrar.register(bh.class, ka_2.a);
      registrar.register(ah.class, ja_2.a);
      registrar.register(ch.class, la_2.a);
      registrar.register(yj.class, fd.a);
      registrar.register(zj.class, gd.a);
      registrar.register(f6_2.class, w7_2.a);
      registrar.register(e6_2.class, x7_2.a);
      registrar.register(gl.class, pe.a);
      registrar.register(uj.class, bd.a);
      registrar.register(vj.class, cd.a);
      registrar.register(d6_2.class, u7_2.a);
      registrar.register(b6_2.class, v7_2.a);
      registrar.register(dl.class, me.a);
      registrar.register(zh.class, za_2.a);
      registrar.register(yh.class, hb.a);
      registrar.register(vh.class, eb_2.a);
      registrar.register(uh.class, db_2.a);
      registrar.register(wh.class, fb_2.a);
      registrar.register(xh.class, gb_2.a);
      registrar.register(th.class, cb_2.a);
      registrar.register(qh.class, ya_2.a);
      registrar.register(sh.class, bb_2.a);
      registrar.register(rh.class, ab_2.a);
      registrar.register(li.class, tb.a);
      registrar.register(jg.class, o9_2.a);
      registrar.register(ki.class, sb.a);
      registrar.register(mi.class, ub.a);
      registrar.register(ig.class, n9_2.a);
      registrar.register(kg.class, p9_2.a);
      registrar.register(ik.class, td.a);
      registrar.register(ak.class, hd.a);
      registrar.register(jl.class, se.a);
      registrar.register(ck.class, jd.a);
      registrar.register(bk.class, id.a);
      registrar.register(hl.class, qe.a);
      registrar.register(h6_2.class, y7_2.a);
      registrar.register(g6_2.class, z7_2.a);
      registrar.register(il.class, re.a);
      registrar.register(hg.class, m9_2.a);
      registrar.register(gg.class, l9_2.a);
      registrar.register(fg.class, k9_2.a);
      registrar.register(eg.class, i9_2.a);
      registrar.register(dg.class, j9_2.a);
      registrar.register(EntryRecord.class, ie.a);
      registrar.register(al.class, je.a);
      registrar.register(ok.class, xd.a);
      registrar.register(uk.class, be.a);
      registrar.register(qk.class, yd.a);
      registrar.register(yk.class, fe.a);
      registrar.register(vk.class, ce.a);
      registrar.register(EntryDetails.class, he.a);
      registrar.register(zk.class, ge.a);
      registrar.register(tk.class, ae.a);
      registrar.register(sk.class, zd.a);
      registrar.register(xk.class, ee.a);
      registrar.register(wk.class, de.a);
      registrar.register(mk.class, wd.a);
      registrar.register(lk.class, vd.c);
      registrar.register(kk.class, vd.b);
   }

   @Override
   public Object apply(Object value) {
      // Only casts the value. A byte[] comes back as the same array, null comes back as null, and
      // any other type throws ClassCastException.
      return (byte[])value;
   }

   @Override
   public l0_2 b(Class messageClass) {
      // Only kind 1 looks up message info. Callers should check d first, since for every kind d
      // returns true exactly for the classes this method accepts without throwing.
      switch (h) {
         case 1:
            if (u_2.class.isAssignableFrom(messageClass)) {
               try {
                  // Passes the class to u_2.b and calls a(3) on the result, casting it to l0_2.
                  // Any exception here, including a failed cast, is rethrown as a RuntimeException
                  // naming the class.
                  return (l0_2)u_2.b(messageClass.asSubclass(u_2.class)).a(3);
               } catch (Exception exception) {
                  throw new RuntimeException("Unable to get message info for " + messageClass.getName(), exception);
               }
            } else {
               // For kind 1, a class outside the u_2 hierarchy is reported as
               // IllegalArgumentException, separate from the wrapped lookup failures above.
               throw new IllegalArgumentException("Unsupported message type: " + messageClass.getName());
            }
         default:
            // Reached by kind 0, kind 2, kind 11 and every other value except 1.
            throw new IllegalStateException("This should never be called.");
      }
   }

   @Override
   public void c(long value) {
   }

   @Override
   public boolean d(Class messageClass) {
      switch (h) {
         case 1:
            // Kind 1 accepts u_2 itself and every subclass of it, while all other kinds accept
            // nothing.
            return u_2.class.isAssignableFrom(messageClass);
         default:
            return false;
      }
   }

   @Override
   public void g(d1_2 status) {
   }

   @Override
   public void r(long value) {
   }
}
