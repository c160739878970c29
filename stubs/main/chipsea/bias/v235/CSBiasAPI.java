// Stand-in for the chipsea body-composition SDK (a vendor library that is not served): it computes
// the figures from the scale's inputs with plain public formulas.
//
// Inputs of cs_bias_v235(algorithm, sex, age, height, weight, impedance, vKeyCode):
//   algorithm  ignored (the app passes 0);   sex  1 = male, 0 = female;   age  years;
//   height     centimetres;                  weight  tenths of a kilogram (655 = 65.5 kg);
//   impedance  ohms, as the scale measures it;   vKeyCode  ignored (the scale's key code).
// It fails (result = 1, data = null) when sex is not 0 or 1, age is outside 6..99, height outside
// 90..220 cm, weight outside 10..200 kg or impedance outside 200..1500 ohms.
//
// Formulas: fat-free mass from impedance (Sun et al. 2003), skeletal muscle mass (Janssen et al.
// 2000), basal metabolic rate (Katch-McArdle), body water as 73.2 % of fat-free mass, bone mineral
// as 4.5 % of it, standard weight at BMI 22, and standard body fat 15 % (men) or 22 % (women).
// Metabolic age is the age moved a year for every 15 kcal that the basal metabolic rate falls short
// of a body of the same weight at standard body fat (both Katch-McArdle).
package chipsea.bias.v235;

public final class CSBiasAPI {

    public static final class CSBiasV235Resp {
        /** 0 when the figures were computed, 1 when an input is out of range. */
        public int result;
        public CSBiasV235Data data;
    }

    public static final class CSBiasV235Data {
        /** body fat %, soft lean mass kg, body water %, bone mineral content kg */
        public float BFP, SLM, BWP, BMC;
        /** visceral fat rating 1..30 */
        public int VFR;
        /** protein %, skeletal muscle mass kg, basal metabolic rate kcal, BMI, standard weight kg */
        public float PP, SMM, BMR, BMI, SBW;
        /** muscle, weight and fat control in kg (what to gain, or lose when negative) */
        public float MC, WC, FC;
        /** metabolic age in years, body score 50..100 */
        public int MA, SBC;
    }

    private CSBiasAPI() {
    }

    public static CSBiasV235Resp cs_bias_v235(int algorithm, int sex, int age, int height, int weight, int impedance, int vKeyCode) {
        CSBiasV235Resp resp = new CSBiasV235Resp();
        if ((sex != 0 && sex != 1) || age < 6 || age > 99 || height < 90 || height > 220
                || weight < 100 || weight > 2000 || impedance < 200 || impedance > 1500) {
            resp.result = 1;
            return resp;
        }
        boolean male = sex == 1;
        double w = weight / 10.0, h = height / 100.0, index = (double) height * height / impedance;
        double ffm = male ? -10.68 + 0.65 * index + 0.26 * w + 0.02 * impedance
                : -9.53 + 0.69 * index + 0.17 * w + 0.02 * impedance;
        ffm = Math.max(0.3 * w, Math.min(w, ffm));
        double fat = w - ffm, water = 0.732 * ffm, bone = 0.045 * ffm;
        double bfp = fat / w * 100, bmi = w / (h * h), sbw = 22 * h * h;
        double stdBfp = male ? 15 : 22, stdFat = sbw * stdBfp / 100, bmr = 370 + 21.6 * ffm;
        double stdBmr = 370 + 21.6 * w * (1 - stdBfp / 100);

        CSBiasV235Data d = new CSBiasV235Data();
        d.BFP = round(bfp);
        d.SLM = round(ffm - bone);
        d.BWP = round(water / w * 100);
        d.BMC = round(bone);
        d.VFR = (int) Math.max(1, Math.min(30, Math.round((bfp - stdBfp) / 2 + age / 10.0)));
        d.PP = round((ffm - water - bone) / w * 100);
        d.SMM = round(0.401 * index + 3.825 * sex - 0.071 * age + 5.102);
        d.BMR = round(bmr);
        d.BMI = round(bmi);
        d.SBW = round(sbw);
        d.MC = round((sbw - stdFat) - ffm);
        d.WC = round(sbw - w);
        d.FC = round(stdFat - fat);
        d.MA = (int) Math.max(18, Math.min(80, Math.round(age + (stdBmr - bmr) / 15)));
        d.SBC = (int) Math.max(50, Math.min(100, Math.round(100 - Math.abs(bfp - stdBfp) * 1.5 - Math.abs(bmi - 22) * 2)));
        resp.result = 0;
        resp.data = d;
        return resp;
    }

    private static float round(double v) {
        return Math.round(v * 10) / 10f;
    }
}
